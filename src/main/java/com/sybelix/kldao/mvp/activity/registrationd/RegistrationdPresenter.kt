/*
 * Fetches two lists from the server (orders into dingdans, addresses into addresss) and submits an
 * address_id/order_id pair, reporting each outcome to the attached view through mView. Each of the
 * three requests sends the same six common parameters (sign, timeStamp, nonceStr, platform 2, app
 * version and the stored token) through OpickLoader.onHeadPost. On success the response data is
 * turned into a JSONArray, and each element is parsed into the matching bean before the view
 * callback fires. Server failures take "msg" from the response and exceptions pass their message,
 * both to httpFile. The lists are only appended to here, so a caller that reloads must clear them
 * first.
 */
package com.sybelix.kldao.mvp.activity.registrationd

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.bean.MyDingdan
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class RegistrationdPresenter(activity: RxAppCompatActivity) : BasePresenter<RegistrationdView>() {
    var activity: RxAppCompatActivity = activity
    /**
     * Holds the orders from every dinDList call in arrival order; nothing in this class clears it.
     */
    var dingdans= mutableListOf<MyDingdan>()
    var addresss= mutableListOf<MyDdress>()
    fun dinDList() {
        //添加参数
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))//应用版本号
        params.put("token", SharedUtil.get().getString("token", ""))

        OpickLoader.onHeadPost(
            activity,
            RequestURL.dindList,
            params, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The data is serialized back to JSON text and read as an array, so it
                        // must serialize to a JSON array; otherwise the exception is caught below
                        // and no view callback runs. For example, data holding two objects gives
                        // size 2 and appends two MyDingdan.
                        var jsa = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                        var size = jsa.length()
                        for (i in 0 until size) {
                            dingdans.add(
                                OpickLoader.gson.fromJson(
                                    jsa.getJSONObject(i).toString(),
                                    MyDingdan::class.java
                                )
                            )
                        }
                        // This is reached only after every element parsed; if element 3 fails,
                        // elements 1 and 2 stay in the list but httpOk is not called.
                        mView?.httpOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // Expects the failed response's string form to be JSON with a "msg" key; if it
                    // is not, getString throws out of this callback.
                    var jso = JSONObject(baseBean.toString())
                    mView?.httpFile(jso.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }

            })
    }



    fun myAddres() {
        //添加参数
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))//应用版本号
        params.put("token", SharedUtil.get().getString("token", ""))

        OpickLoader.onHeadPost(
            activity,
            RequestURL.myAddress, params, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        var jsa = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                        var size = jsa.length()
                        for (i in 0 until size) {
                            // For object elements, get(i).toString() yields the same text that
                            // getJSONObject(i) would, so addresses parse like the orders above.
                            addresss.add(OpickLoader.gson.fromJson(jsa.get(i).toString(),MyDdress::class.java))
                        }
                        // Signals that the address list is ready in addresss.
                        mView?.dakaOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    var jso = JSONObject(baseBean.toString())
                    mView?.httpFile(jso.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }

            })
    }


    /**
     * Links an address to an order on the server and calls wansanAddress on success; no local
     * state changes.
     */
    fun wanshanAddres(address_id:String,order_id:String) {
        //添加参数
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))//应用版本号
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("address_id", address_id)
        params.put("order_id", order_id)

        OpickLoader.onHeadPost(
            activity,
            RequestURL.wansanAddress, params, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The result is discarded; the line only checks that the data serializes
                        // to a JSON array, and if it does not, wansanAddress is skipped.
                        JSONArray(OpickLoader.gson.toJson(baseBean.data))

                        mView?.wansanAddress()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    var jso = JSONObject(baseBean.toString())
                    mView?.httpFile(jso.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }

            })
    }






}
