/*
 * Holds the tab labels MindAct renders, one tab per entry in order, duplicates included.
 */
package com.sybelix.kldao.mvp.home.mind

import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class MindPresenter(var activity: RxAppCompatActivity) : BasePresenter<IMindView>() {
    //tab 列表
    val textList = mutableListOf<String>("推荐", "预约咨询", "EAP活动", "心里测评","加入志愿者","推荐", "预约咨询", "EAP活动", "心里测评","加入志愿者")
}
