/*
 * Callbacks BuyShopingPresenter uses for detail, exchange, address and error results.
 */
package com.sybelix.kldao.mvp.activity.buyshoping

import org.json.JSONObject

interface BuyShopingView {
    fun httpOk(jsonObject: JSONObject)
    fun httpFile(msg: String)
    fun dakaOk()
    fun httpDuihuan()

}
