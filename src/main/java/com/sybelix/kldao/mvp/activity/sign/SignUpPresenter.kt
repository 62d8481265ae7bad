/*
 * Drives an event sign-up screen through three posts: fetching the sign-up state, requesting a fee
 * payment and paying from balance. Each method builds the same signed body (sign, timeStamp,
 * nonceStr, platform, version and token), adds its own ids and posts it through OpickLoader, tied
 * to the activity. Replies come back through a DefaultObserver. Success maps to a SignUpView
 * callback, and fail or exception goes to httpFile with a message.
 */
package com.sybelix.kldao.mvp.activity.sign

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

class SignUpPresenter(var activity: RxAppCompatActivity) : BasePresenter<SignUpView>() {

    /**
     * 报名状态
     */
    fun signInfo(activity_id: Int, team_id: Int? = 0) {
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("activity_id", activity_id)
        // With the default of 0, team_id stays out of the body, so a call without a team sends
        // only activity_id.
        if (team_id != 0) {
            json.put("team_id", team_id)
        }

        OpickLoader.onHeadPost(
            activity,
            RequestURL.signData,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        // The same data object is mapped to SignUpData and also kept as JSON, so
                        // the team part can be read raw below.
                        val signData = OpickLoader.gson.fromJson(json.toString(), SignUpData::class.java)
                        mView?.httpSignData(signData)
                        // getJSONObject throws when team is absent. Control then jumps to the
                        // catch after httpSignData has already run, httpSetTeam is skipped, and
                        // nothing reaches httpFile.
                        val jsonTeam = json.getJSONObject("team")
                        if (jsonTeam != null) {
                            mView?.httpSetTeam(jsonTeam)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // The failure body is parsed back from its string form and must be JSON with a
                    // msg key; otherwise the JSONException escapes this callback.
                    val json = JSONObject(baseBean.toString())
                    mView?.httpFile(json.getString("msg"))
                }

                // Transport errors reach the view through the same httpFile as server failures,
                // and the error code is dropped.
                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            }
        )
    }

    /**
     * 支付费用
     */
    fun signZF(activity_id: Int, goods_id: Int, team_id: Int? = 0) {
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("activity_id", activity_id)
        json.put("goods_id", goods_id)
        // As in signInfo, team_id is sent only when it is not 0.
        if (team_id != 0) {
            json.put("team_id", team_id)
        }

        OpickLoader.onHeadPost(
            activity,
            RequestURL.signZF,
            json,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        // The raw data object goes to the view unchanged; a JSONException thrown
                        // by httpSignZF is caught here and only printed.
                        mView?.httpSignZF(json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            }
        )
    }

    /**
     * 余额支付
     */
    fun signYue(activity_id: Int, goods_id: Int, team_id: Int? = 0) {
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("activity_id", activity_id)
        json.put("goods_id", goods_id)

        if (team_id != 0) {
            json.put("team_id", team_id)
        }

        OpickLoader.onHeadPost(
            activity,
            RequestURL.downActivityPalyYue,
            json,
            object : DefaultObserver() {
                // The reply's data is not read; any success goes straight to yueOk.
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.yueOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            }
        )
    }


}
