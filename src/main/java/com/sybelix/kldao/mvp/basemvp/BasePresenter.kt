package com.sybelix.kldao.mvp.basemvp

abstract class BasePresenter<T> {
    /**
     * Null before attach and after dettach; callers must check it.
     */
    var mView: T? = null

    fun attach(mView: T) {
        this.mView = mView
    }

    fun dettach() {
        this.mView = null
    }
}
