/*
 * Sends the team summary request and routes its outcome to the view. shangchuan builds a JSON body
 * with AESUtils signing fields, platform 2, the app version, the stored token, the team id and the
 * date. It posts the body to RequestURL.teamShouye through OpickLoader, bound to the activity.
 * Success passes data as a JSON string to dakaOk, and any failure reaches httpFile. Because mView
 * is accessed with ?., callbacks do nothing when no view is attached.
 */
package com.sybelix.kldao.mvp.activity.administration

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class AdministrationPresenter(var activity: RxAppCompatActivity) : BasePresenter<AdministrationView>() {

    fun shangchuan(team_id: Int, date: String) {
        val `object` = JSONObject()
        `object`.put("sign", AESUtils.md5())
        `object`.put("timeStamp", AESUtils.getTime())
        `object`.put("nonceStr", AESUtils.getPow())
        `object`.put("platform", 2)
        `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        `object`.put("token", SharedUtil.get().getString("token", ""))
        `object`.put("team_id", team_id);
        `object`.put("date",date);
        OpickLoader.onHeadPost(activity, RequestURL.teamShouye, `object`, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is turned back into a JSON string through Gson; any exception here,
                    // including one from dakaOk, is printed and passed to httpFile.
                    val obj = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    mView?.dakaOk(obj.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure body is parsed from baseBean.toString(); if that is not JSON or
                // lacks "msg", the JSONException is not caught here.
                JSONObject(baseBean.toString()).run {
                    mView?.httpFile (getString("msg"))
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile (errorMeg)
            }
        })
    }
}
