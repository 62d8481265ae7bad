/*
 * Builds a JSON request to add a 常用人 entry, posts it through OpickLoader.onHeadPost and reports
 * the outcome to the attached AddChangYongView. The activity passed to the constructor supplies
 * the app version and is handed to the loader. Each callback reads BasePresenter's mView when it
 * runs, so no result is shown if no view is attached. Success sends the fixed text "添加成功" to
 * httpOk, while server failures and exceptions both go to httpFile.
 */
package com.sybelix.kldao.mvp.baby.addchangyong

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.util.ArrayList

import org.json.JSONObject

class AddChangYongPresenter constructor(activity: RxAppCompatActivity) : BasePresenter<AddChangYongView>() {
    var activity: RxAppCompatActivity
    var addresss: MutableList<MyDdress> = ArrayList()
    /**
     * 添加常用人
     */
    fun addChangYong(
        name: String, sex: String, avatar: String, cardID: String? = "",
        birthday: String, mobile: String, city: String? = "", is_child: Int
    ) {
        // Each request starts with the same shared fields: sign, timeStamp and nonceStr from
        // AESUtils, the platform value, the app version, and the token saved in SharedUtil, which
        // is an empty string when none is stored.
        val json = JSONObject()
        json.put("sign", AESUtils.md5())
        json.put("timeStamp", AESUtils.getTime())
        json.put("nonceStr", AESUtils.getPow())
        json.put("platform", 2)
        json.put("version", AESUtils.getAppVersionName(activity))
        json.put("token", SharedUtil.get().getString("token",""))
        json.put("name", name)
        json.put("sex", sex)
        json.put("avatar", avatar)
        // cardID is sent only when it is not empty, so with the default "" the key is left out of
        // the JSON.
        if (cardID!!.length!=0){
            json.put("cardID", cardID)
        }
        json.put("birthday", birthday)
        json.put("mobile", mobile)
        json.put("is_child", is_child)
        // city follows the same rule as cardID: an empty value is left out rather than sent as "".
        if (city!!.length!=0){
            json.put("city", city)
        }
        OpickLoader.onHeadPost(activity, RequestURL.addChangYong,
            json, object : DefaultObserver(){
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Copying mView into a local reads it once, so the null check and the call
                        // use the same reference.
                        val mView = mView
                        mView?.httpOk("添加成功")
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // The error text is the "msg" field of the JSON parsed from
                    // baseBean.toString(); getString throws if that key is missing.
                    val json = JSONObject(baseBean.toString())
                    val mView = mView
                    mView?.httpFile(json.getString("msg"))
                }

                // Errors that reach onException already carry their own text, which is passed on
                // unchanged; the error code is not used.
                override fun onException(error: Int, errorMeg: String) {
                    val mView = mView
                    mView?.httpFile(errorMeg)
                }

            })
    }
    /**
     * init stores the constructor parameter in the activity property, which every request reads
     * for the version and the loader call.
     */
    init {
        this.activity = activity
    }
}
