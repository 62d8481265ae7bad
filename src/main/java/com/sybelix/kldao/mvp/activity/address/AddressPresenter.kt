/*
 * Sends the address-list and delete requests for AddressAct and reports back through AddressView.
 * Both requests carry the same fields (sign, timestamp, nonce, platform 2, app version and saved
 * token) and go out through OpickLoader.onHeadPost. Their callbacks first check that a view is
 * attached. A list response is decoded into MyDdress objects appended to addresss, which callers
 * must clear before a reload. A delete success only signals deletOk, which leaves the reload to
 * the view.
 */
package com.sybelix.kldao.mvp.activity.address

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

class AddressPresenter:BasePresenter<AddressView>{
    var activity:RxAppCompatActivity
    /**
     * Grows on each successful myAddres call and is cleared only by the view, so it holds a single
     * copy of the list only if cleared between loads.
     */
    var addresss:MutableList<MyDdress> = ArrayList()
    constructor(activity: RxAppCompatActivity):super(){
        this.activity=activity
    }
    fun myAddres(){
            var jsonObject=JSONObject()
            jsonObject.put("sign", AESUtils.md5())
            jsonObject.put("timeStamp",AESUtils.getTime())
            jsonObject.put("nonceStr",AESUtils.getPow())
            jsonObject.put("platform",2)
            jsonObject.put("version",activity?.let { AESUtils.getAppVersionName(it) })
            // A missing token is sent as an empty string.
            jsonObject.put("token",SharedUtil.get().getString("token",""))

        OpickLoader.onHeadPost(activity, RequestURL.myAddress,jsonObject,object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // data is re-serialized with Gson and parsed as a JSONArray; if it is not
                        // an array, the exception is printed below and the view gets no callback.
                        var jsonArray:JSONArray= JSONArray(OpickLoader.gson.toJson(baseBean.data))

                        for (i in 0 until jsonArray.length()) {

                            // For example, two entries in data add two MyDdress items, and dakaOk
                            // receives the two-element array text.
                            var m= OpickLoader.gson.fromJson(jsonArray.get(i).toString(),MyDdress::class.java)
                            addresss.add(m)
                        }
                        if (mView != null) {
                            mView!!.dakaOk(jsonArray.toString())
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFail(baseBean: BaseBean) {
                    // The failure text is read from the msg field after parsing the bean's string
                    // form as JSON.
                    var jsonObject= JSONObject(baseBean.toString())
                    if (mView != null) mView!!.httpFile(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    if (mView != null) mView!!.httpFile(errorMeg)
                }
            })
    }

    fun deletAddres(address_id:String){
        var jsonObject=JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp",AESUtils.getTime())
        jsonObject.put("nonceStr",AESUtils.getPow())
        jsonObject.put("platform",2)
        jsonObject.put("version",activity?.let { AESUtils.getAppVersionName(it) })
        jsonObject.put("token",SharedUtil.get().getString("token",""))
        // Same fields as the list request, plus the id of the address to remove.
        jsonObject.put("address_id",address_id)
        OpickLoader.onHeadPost(activity, RequestURL.deletAddress,jsonObject,object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    if (mView != null) {
                        mView!!.deletOk()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFail(baseBean: BaseBean) {
                var jsonObject= JSONObject(baseBean.toString())
                if (mView != null) mView!!.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                if (mView != null) mView!!.httpFile(errorMeg)
            }
        })
    }
}
