/*
 * Sends three requests about a baby's time records, each through OpickLoader.onHeadPost with the
 * same shared fields: loading a page of the list, changing the background and deleting a record.
 * Results go back to the attached BabyTimeView. The list arrives as a BabyTime built from the
 * response data, the background and delete successes call their own no-argument callbacks, and
 * every failure goes to httpFile with a message. Each callback reads mView when it runs, so
 * nothing is reported if no view is attached. The activity from the constructor supplies the
 * version and is passed to the loader.
 */
package com.sybelix.kldao.mvp.baby.babytime

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.BabyTime
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONException
import org.json.JSONObject

class BabyTimePresenter constructor(activity: RxAppCompatActivity) : BasePresenter<BabyTimeView>() {
    var activity: RxAppCompatActivity

    /**
     * 寶寶時光列表
     */
    fun babylist(page:Int, baby_id:Int) {
        // The first six keys are the shared request fields; only page and baby_id belong to the
        // list call.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token",""))
        json.put("page", page)
        json.put("baby_id",baby_id)
        OpickLoader.onHeadPost(activity, RequestURL.babyList, json,
            object :DefaultObserver(){
                override fun onSuccess(baseBean: BaseBean) {
                        try{
                            // The loader's Gson turns data back into a JSON string, and that
                            // string is parsed into BabyTime. Going through JSONObject means data
                            // must serialise to a JSON object; an array or a plain value throws
                            // and goes to the catch.
                            val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        val babyTime=OpickLoader.gson.
                        fromJson<BabyTime>(json.toString(),BabyTime::class.java)
                        val mView = mView
                        mView?.httpOk(babyTime)
                    }catch (e: Exception){
                        e.printStackTrace()
                        // Unlike the other success handlers, a parse failure here is reported to
                        // the view. It uses the exception message, or toString when the message is
                        // null.
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }
                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    val mView = mView
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    val mView = mView
                    mView?.httpFile(errorMeg)
                }

            })
    }
    /**
     * 更換背景
     */
    @Throws(JSONException::class)
    fun selectBJ(background:String, baby_id:Int) {
        // Besides the shared fields, only the new background string and baby_id are sent.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token",""))
        json.put("background",background)
        json.put("baby_id",baby_id)
        OpickLoader.onHeadPost(activity, RequestURL.selectBJ, json,
            object :DefaultObserver(){
                override fun onSuccess(baseBean: BaseBean) {
                    try{
                        val mView = mView
                        // The success response has no payload to pass on, so the view only learns
                        // that the change went through.
                        mView?.httpBJOk()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                // Failures are handled as in babylist: the "msg" field of the parsed body goes to
                // httpFile.
                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    val mView = mView
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    val mView = mView
                    mView?.httpFile(errorMeg)
                }

            })
    }
    /**
     * 删除记录
     */
    fun deletJL(record_id:Int) {
        // Deleting needs only record_id besides the shared fields.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token",""))
        json.put("record_id",record_id)
        OpickLoader.onHeadPost(activity, RequestURL.deletJL, json,
            object :DefaultObserver(){
                override fun onSuccess(baseBean: BaseBean) {
                    try{
                        val mView = mView
                        // deletOk does not carry record_id, so the view has to know which record
                        // it asked to remove.
                        mView?.deletOk()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    val mView = mView
                    mView?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    val mView = mView
                    mView?.httpFile(errorMeg)
                }

            })
    }
    /**
     * Sets the activity that all three requests use for the version and the loader call.
     */
    init {
        this.activity = activity
    }
}
