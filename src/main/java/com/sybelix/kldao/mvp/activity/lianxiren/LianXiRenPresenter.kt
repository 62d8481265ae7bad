/*
 * Builds JSON request bodies and posts them through OpickLoader to load or delete saved contacts.
 * Results go back to the view. Both requests carry the same fields: sign, timeStamp, nonceStr,
 * platform 2, the app version and the stored token. The delete request also adds common_id. Loaded
 * contacts are appended to changyongList, so the view must clear that list before each new load.
 */
package com.sybelix.kldao.mvp.activity.lianxiren

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.ChangYong
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * 常用联系人
 */
class LianXiRenPresenter(var activity: RxAppCompatActivity):BasePresenter<LianXiRenView>(){
    /**
     * Appended to on every successful load and never cleared in this class; LianXiRenAct clears it
     * before it calls changYong again.
     */
    var changyongList: MutableList<ChangYong> = ArrayList()

    fun changYong() {
        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.getTime())
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        obj.put("token", SharedUtil.get().getString("token",""))
        OpickLoader.onHeadPost(activity, RequestURL.changYong, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is re-serialized through gson so it can be read as a JSON array. If it
                    // is not an array, the catch below logs it and passes the error to httpFile.
                    val jsonArray = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    val length = jsonArray.length()
                    // Each array element is turned into one ChangYong; a 2-element reply onto an
                    // uncleared list of 2 would leave 4 entries.
                    for (i in 0 until length) {
                        val c = jsonArray.getJSONObject(i)
                        val bedata = OpickLoader.gson.fromJson(
                                c.toString(),
                                ChangYong::class.java
                        )
                        changyongList.add(bedata)
                    }
                    // Passes this same mutable list instance, which the view copies before showing
                    // it.
                    mView?.httpOk(changyongList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpFile(e.message ?: e.toString())
                }

            }

            override fun onFail(baseBean: BaseBean) {
                // The failure message comes from parsing the bean's string form as JSON and
                // reading its "msg" field.
                val jsonObject = JSONObject(baseBean.toString());
                mView?.httpFile(jsonObject.getString("msg"))
            }

          override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })

    }
    fun delet(common_id: Int) {
        val obj = JSONObject()
        obj.put("sign", AESUtils.md5())
        obj.put("timeStamp", AESUtils.getTime())
        obj.put("nonceStr", AESUtils.getPow())
        obj.put("platform", 2)
        obj.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        obj.put("token", SharedUtil.get().getString("token",""))
        // common_id is the only field that differs from the list request.
        obj.put("common_id", common_id)
        OpickLoader.onHeadPost(activity, RequestURL.delet, obj, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The reply body is not inspected; any success makes the view reload the list.
                    mView?.deletOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString());
                mView?.httpFile(jsonObject.getString("msg"))
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
}
