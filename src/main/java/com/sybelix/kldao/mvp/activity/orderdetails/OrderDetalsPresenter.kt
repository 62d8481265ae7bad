/*
 * Fetches one order's details: orderDetails builds a JSON body of signing fields, app version,
 * stored token and the order id, posts it through OpickLoader.onHeadPost, and reports the outcome
 * to the view. Success yields an OrderDetailsList for httpOk, while server failures, transport
 * errors and parse errors all reach httpNO. Every view call goes through mView?, so nothing is
 * delivered when no view is attached.
 */
package com.sybelix.kldao.mvp.activity.orderdetails

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.OrderDetailsList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class OrderDetalsPresenter : BasePresenter<OrderDetailsView> {
    var activity: RxAppCompatActivity
    public constructor(activity: RxAppCompatActivity){
       this.activity=activity
    }
    fun orderDetails(order_id: String) {
        var obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.getTime())
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", AESUtils.getAppVersionName(activity))
        // A missing stored token is sent as an empty string rather than left out of the body.
        obj.put("token", SharedUtil.get().getString("token", ""))
        obj.put("order_id",order_id)
        OpickLoader.onHeadPost(this.activity, RequestURL.orderDetails, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data is re-serialized with Gson and parsed again, so any non-object
                    // payload throws here and is printed, then reported to the view as a
                    // failure.
                    val obj = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val list= OpickLoader.gson.fromJson<OrderDetailsList>(obj.toString(),OrderDetailsList::class.java )
                    mView?.httpOk(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpNO(e.message ?: "")
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure bean's text is parsed as JSON and must carry a msg field for
                // getString to return a message.
                val obj = JSONObject(baseBean.toString())
                mView?.httpNO(obj.getString("msg"))
            }

            // Only the message is passed on; the numeric error code is dropped.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }
        })
    }
}
