/*
 * Sends a feedback submission and reports the outcome to an OpinionView. The activity given at
 * construction supplies the app version and the lifecycle context for OpickLoader.onHeadPost. The
 * request body joins AESUtils signing fields, the stored token and the caller's content, mobile,
 * type_id and images. Success calls httpOk, while failure and exception both pass a message to
 * httpNO, each only when mView is set.
 */
package com.sybelix.kldao.mvp.activity.opinion

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class OpinionPresenter(activity: RxAppCompatActivity):BasePresenter<OpinionView>(){

    var activity: RxAppCompatActivity = activity
    var mutableList: MutableList<String> = arrayListOf()

    /**
     * Clears and refills the one shared mutableList with four category labels, so every caller
     * gets the same list object.
     */
    fun getData():MutableList<String>{
        mutableList.clear()
        mutableList.add("举报")
        mutableList.add("bug")
        mutableList.add("建议")
        mutableList.add("吐槽")
        return mutableList
    }

    fun httpProvince(content:String,mobile:String,type_id:Int,images:String) {
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.time)
        json.put("nonceStr", AESUtils.pow)
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token", ""))
        json.put("content",content)
        json.put("mobile",mobile)
        json.put("type_id",type_id)
        json.put("images",images)

        OpickLoader.onHeadPost(activity, RequestURL.fankui,json,object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                   mView?.httpOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The bean's string form is parsed as JSON and its msg field is shown.
            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpNO(jsonObject.getString("msg"))
            }

            // errorMeg goes straight to the view; the error code is not used.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }

        })
    }


}
