package com.sybelix.kldao.mvp.baby.babytime

import com.sybelix.kldao.bean.BabyTime

/**
 * Gets BabyTimePresenter results: a list page, background or delete success, or error text.
 */
interface BabyTimeView {

    /**
     * 时间列表
     */
    fun httpOk(babyTime: BabyTime)

    /**
     * 错误
     */
    fun httpFile(msg: String)

    //更换背景
    fun httpBJOk()

    //删除记录
   fun deletOk()

}
