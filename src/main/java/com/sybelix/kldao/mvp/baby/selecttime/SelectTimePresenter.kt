/*
 * Presenter for the date selection screen. It holds the given activity and adds no behaviour.
 */
package com.sybelix.kldao.mvp.baby.selecttime

import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class SelectTimePresenter constructor(activity: RxAppCompatActivity) : BasePresenter<SelectTimeView>() {
    var activity = activity
}
