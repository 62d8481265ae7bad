/*
 * Presenter-to-screen callbacks: loaded order details on success, or an error message.
 */
package com.sybelix.kldao.mvp.activity.orderdetails

import com.sybelix.kldao.bean.OrderDetailsList

import org.json.JSONException

interface OrderDetailsView {
    @Throws(JSONException::class)
    fun httpOk(orderDetailsList: OrderDetailsList)
    fun httpNO(msg: String)
}
