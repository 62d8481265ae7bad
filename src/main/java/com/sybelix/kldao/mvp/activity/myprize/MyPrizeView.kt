/*
 * Callbacks the presenter uses to report results or errors.
 */
package com.sybelix.kldao.mvp.activity.myprize

interface MyPrizeView {
    fun setData()
    fun lingquOk()
    fun dakaOk()
    fun httpFile(msg: String)
}
