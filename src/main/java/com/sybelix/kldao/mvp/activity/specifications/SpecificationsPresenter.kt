/*
 * Fetches the specifications of one goods item from RequestURL.goodsSpac through
 * OpickLoader.onHeadPost and hands them to SpecificationsView. A success reply is converted into
 * SpecificationsData and passed to httpOk, while a failure or exception becomes a message for
 * httpFile. Callbacks go through getMView(), so nothing is delivered when no view is attached.
 */
package com.sybelix.kldao.mvp.activity.specifications

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.SpecificationsData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class SpecificationsPresenter(var activity: RxAppCompatActivity) : BasePresenter<SpecificationsView>() {


    fun signInfo(goods_id:Int) {
        try {
            //JSON数据
            val json = JSONObject()
            // This is the same envelope as the sign-up request: signature, time, nonce, platform
            // 2, app version and the saved token (an empty string if none), followed by goods_id.
            json.put("sign", AESUtils.md5())
            json.put("timeStamp", AESUtils.getTime())
            json.put("nonceStr", AESUtils.getPow())
            json.put("platform", 2)
            json.put("version", AESUtils.getAppVersionName(activity!!))
            json.put("token",SharedUtil.get().getString("token",""))
            json.put("goods_id",goods_id)
            OpickLoader.onHeadPost(activity, RequestURL.goodsSpac, json,
                object : DefaultObserver() {
                    override fun onSuccess(t: BaseBean) {
                        try {
                            // t.data is turned into JSON text and then read back through Gson into
                            // SpecificationsData. If any step throws, the error is printed and
                            // httpOk is not called, so the screen keeps its current list.
                            val resultData = JSONObject(OpickLoader.getGson().toJson(t.data))
                            val specific = OpickLoader.getGson().fromJson(resultData.toString(),
                                SpecificationsData::class.java)

                            getMView()?.httpOk(specific)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFail(errorObject: BaseBean) {

                        try {
                            // The error bean's string form is parsed as JSON, and its msg field is
                            // shown through httpFile.
                            val data = JSONObject(errorObject.toString())
                            getMView()?.httpFile(data.getString("msg"))
                        }finally {

                        }


                    }

                    override fun onException(error: Int, errorMeg: String) {
                        getMView()?.httpFile(errorMeg)
                    }
                })
        }finally {

        }
    }

}
