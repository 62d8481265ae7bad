/*
 * Builds a signed JSON request for an activity's sign-up data, posts it through OpickLoader, and
 * hands the parsed SignUpData to the view. The body carries a sign, a timestamp, a nonce, platform
 * 2, the app version and the saved token. Failure replies and exceptions both reach the view as
 * text through httpFile. Every callback checks mView for null, so replies that arrive while no
 * view is attached are dropped.
 */
package com.sybelix.kldao.mvp.activity.commoditylist

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.SignUpData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class CommodityListPresenter(var activity: RxAppCompatActivity): BasePresenter<CommodityListView>() {
    /**
     * A team_id of 0 leaves the field out; a null passes the check, but JSONObject.put with null
     * removes the key, so null is left out too.
     */
    fun signInfo(activity_id: Int,team_id:Int? = 0){
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        // If no token has been saved, an empty string is sent.
        jsonObject.put("token", SharedUtil.get().getString("token",""))
        jsonObject.put("activity_id", activity_id)
        if (team_id!=0) jsonObject.put("team_id", team_id)
        OpickLoader.onHeadPost(activity,RequestURL.signData,jsonObject,object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The untyped data goes to JSON and back so Gson can map it onto SignUpData; a
                    // parse error is only printed, and the view gets no callback.
                    val result = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val data = OpickLoader.gson.fromJson(result.toString(), SignUpData::class.java)
                    mView?.httpSignData(data)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // This parses the reply's toString as JSON, and getString throws if there is no
                // "msg" key.
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
}
