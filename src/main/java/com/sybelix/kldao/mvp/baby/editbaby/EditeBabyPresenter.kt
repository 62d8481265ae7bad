/*
 * Sends edits of a baby's profile and background choice to the server as JSON posts, reporting
 * outcomes through an EditBabyView. Both requests start with the same shared fields (sign,
 * timestamp, nonce, platform, app version, stored token) before adding their own. Results arrive
 * asynchronously through DefaultObserver callbacks, which reach mView only if a view is attached.
 * Profile success goes to httpOk, background success to httpBJOk, and every failure or exception
 * to httpFile with a message.
 */
package com.sybelix.kldao.mvp.baby.editbaby

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity supplies the app version and is handed to OpickLoader with each request.
 */
class EditeBabyPresenter(var activity: RxAppCompatActivity) : BasePresenter<EditBabyView>() {



    /**
     * Every argument is sent as given, and the token falls back to an empty string when none is
     * stored.
     */
    fun editBaby(baby_id: Int,name: String,sex: String,avatar: String,cardID: String,birthday: String,mobile: String,blood_type: String,city: String,relation: String) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token",""))
        jsonObject.put("baby_id", baby_id)
        jsonObject.put("name", name)
        jsonObject.put("sex", sex)
        jsonObject.put("avatar", avatar)
        jsonObject.put("cardID", cardID)
        jsonObject.put("birthday", birthday)
        jsonObject.put("mobile", mobile)
        jsonObject.put("blood_type", blood_type)
        jsonObject.put("city", city)
        jsonObject.put("relation", relation)
        OpickLoader.onHeadPost(activity, RequestURL.editBaby, jsonObject, object : DefaultObserver() {
            // Exceptions thrown by the view's handler are caught and printed, so they do not
            // escape the network callback.
            override fun onSuccess(baseBean: BaseBean) {
                try {
                  mView?.httpOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failed response is read back as JSON text, and its msg field is passed to
                // the view.
                val json = JSONObject(baseBean.toString())
                val msg = json.getString("msg")
             mView?.httpFile(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


    /**
     * Posts the chosen background for baby_id. Success is reported separately through httpBJOk,
     * while errors share httpFile with editBaby.
     */
    @Throws(JSONException::class)
    fun selectBJ(background: String,baby_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token",""))
        jsonObject.put("background", background)
        jsonObject.put("baby_id", baby_id)
        OpickLoader.onHeadPost(activity, RequestURL.selectBJ, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                  mView?.httpBJOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val json = JSONObject(baseBean.toString())
                val msg = json.getString("msg")
                mView?.httpFile(msg)
            }

            // Transport-level errors pass on the loader's message text, and the numeric code is
            // dropped.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

}
