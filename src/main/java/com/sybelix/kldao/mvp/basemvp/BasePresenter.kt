/*
 * Holds the attached view between attach and dettach, null otherwise.
 */
package com.sybelix.kldao.mvp.basemvp

abstract class BasePresenter<T> {
    @get:JvmName("mViewRef") var mView: T? = null
    fun getMView() = mView

    fun attach(mView: T) {
        this.mView = mView
    }

    fun dettach() {
        this.mView = null
    }
}
