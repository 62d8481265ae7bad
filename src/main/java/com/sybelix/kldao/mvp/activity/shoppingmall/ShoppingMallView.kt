/*
 * Callbacks that ShoppingMallPresenter uses to report a loaded page or a failure message.
 */
package com.sybelix.kldao.mvp.activity.shoppingmall

interface ShoppingMallView {
    fun httpOk()
    fun httpFile(msg: String)
}
