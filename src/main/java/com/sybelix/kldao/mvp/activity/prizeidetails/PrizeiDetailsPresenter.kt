/*
 * Loads one prize record for the details screen. prizeiDetails builds a JSON body with signing
 * fields, platform, app version, the saved token and the id. It posts this body through
 * OpickLoader and reports the result to the attached view. Every outcome goes through mView?, so
 * nothing is delivered when no view is set.
 */
package com.sybelix.kldao.mvp.activity.prizeidetails

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.PrizeDetailsList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class PrizeiDetailsPresenter(var activity: RxAppCompatActivity) :
    BasePresenter<PrizeiDetailsView>() {

    fun prizeiDetails(prize_id: String) {
        // The id passed in is sent under the prize_id key. The token falls back to an empty string
        // when none is saved.
        val parms = JSONObject()
        parms.put("sign", AESUtils.md5())
        parms.put("timeStamp", AESUtils.getTime())
        parms.put("nonceStr", AESUtils.getPow())
        parms.put("platform", 2)
        parms.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        parms.put("token", SharedUtil.get().getString("token", ""))
        parms.put("prize_id", prize_id)

        OpickLoader.onHeadPost(activity, RequestURL.prizeiDetails, parms, object : DefaultObserver() {

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data is serialised back to JSON and parsed as PrizeDetailsList. A parse
                    // failure is printed and reported to the view through httpNO.
                    val jsonObject = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val regData = OpickLoader.gson.fromJson(jsonObject.toString(), PrizeDetailsList::class.java)
                    mView?.httpOk(regData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpNO(e.message ?: e.toString())
                }
            }

            // The failed response's string form is expected to be a JSON object carrying msg. That
            // msg becomes the error the view shows.
            override fun onFail(baseBean: BaseBean) {
                val json = JSONObject(baseBean.toString())
                mView?.httpNO(json.getString("msg"))
            }

            // For transport errors only the message text is passed on; the error code is dropped.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }

        });
    }

}
