/*
 * Builds the signed JSON request for one page of points records in a category and posts it through
 * OpickLoader. It reports the parsed ShiGuangBiData to the attached view's getSGB, and any failure
 * message to httpFile.
 */
package com.sybelix.kldao.mvp.activity.jifen

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.ShiGuangBiData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class ShiGuangBiPresenter(var activity: RxAppCompatActivity) : BasePresenter<ShiGuangBiView>() {

    fun sgbList(page: Int, cate_id: Int) {
        val jsonObject = JSONObject()
        // The signature, timestamp and nonce come from AESUtils; the token is read from SharedUtil
        // and falls back to an empty string when none is stored.
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", if (activity != null) AESUtils.getAppVersionName(activity) else null)
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        jsonObject.put("cate_id", cate_id)
        OpickLoader.onHeadPost(activity, RequestURL.jfdetailed, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The data is turned back into JSON text with Gson and then parsed as
                    // ShiGuangBiData; any parsing exception is sent to httpFile as its text.
                    val jo = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val shiguangbi = OpickLoader.gson.fromJson(jo.toString(), ShiGuangBiData::class.java)
                    // Calls go through mView?, so a result is dropped when no view is attached.
                    mView?.getSGB(shiguangbi)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The message shown is the "msg" field parsed from baseBean's string form.
                val jo = JSONObject(baseBean.toString())
                mView?.httpFile(jo.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


}
