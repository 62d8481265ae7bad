/*
 * Builds signed request bodies for three shop endpoints (item detail, exchange and the user's
 * address list), posts them through OpickLoader tied to the activity, and reports each outcome to
 * the attached view. Each method first puts the same common fields, then its own, and a
 * DefaultObserver routes success, failure and exception to BuyShopingView. Failure and exception
 * both end in httpFile with a message. Addresses collect in addresss, which the view reads after
 * dakaOk.
 */
package com.sybelix.kldao.mvp.activity.buyshoping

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

/**
 * The activity is the lifecycle owner passed to OpickLoader and is also the source of the app
 * version name.
 */
class BuyShopingPresenter(var activity: RxAppCompatActivity) : BasePresenter<BuyShopingView>() {
    /**
     * Filled only by myAddres and only ever appended to here, so a second successful call adds its
     * entries after those of the first.
     */
    var addresss = mutableListOf<MyDdress>()

    /**
     * The view gets either httpOk with the data object or httpFile with a message.
     */
    fun shopDetail(goods_id: String) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", if (activity != null) AESUtils.getAppVersionName(activity!!) else null)
        // Token saved under the "token" key in SharedUtil, or an empty string if none is saved.
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("goods_id", goods_id)
        OpickLoader.onHeadPost(activity, RequestURL.shopDetail, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                // The data is turned back into JSON text and parsed as an object. If it is not an
                // object, the error is printed and passed to the view through httpFile.
                try {
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    mView?.httpOk(data)

                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // Reads msg from the JSON text given by baseBean's toString; if that text is not
                // JSON or has no msg, org.json throws here and httpFile is not called.
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

    /**
     * Success passes no data to the view, only the httpDuihuan signal.
     */
    fun shopDuihuan(goods_id: String, address_id: String) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", if (activity != null) AESUtils.getAppVersionName(activity!!) else null)
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("goods_id", goods_id)
        jsonObject.put("address_id", address_id)
        OpickLoader.onHeadPost(activity, RequestURL.shopDuihuan, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.httpDuihuan()
                } catch (e: Exception) {
                    // Only an exception thrown by the view's httpDuihuan reaches here, and it is
                    // printed, not reported.
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

    /**
     * Sends only the common fields.
     */
    fun myAddres() {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", if (activity != null) AESUtils.getAppVersionName(activity!!) else null)
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(activity, RequestURL.myAddress, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Throws if data does not serialize to a JSON array, for example when it is an
                    // object, and that message then goes to httpFile.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    // Each element is turned back into JSON text and mapped to MyDdress. If one
                    // fails, none are added to addresss and the failure goes to the view.
                    val mapped = mutableListOf<MyDdress>()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.get(i)
                        val myDdress = OpickLoader.gson.fromJson<MyDdress>(jsonObject.toString(), MyDdress::class.java)
                        mapped.add(myDdress)
                    }
                    addresss.addAll(mapped)
                    // dakaOk carries no data; the view reads the new entries from addresss.
                    mView?.dakaOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
}
