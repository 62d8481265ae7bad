/*
 * Sends three signed POST requests through OpickLoader: a paged prize list, a prize claim for one
 * address, and the address list. Each request carries the same fields: sign, timeStamp, nonceStr,
 * platform 2, the app version and the stored token. On success the data is turned back into JSON
 * text, read as a JSON array and converted by Gson, element by element, into Prizei or MyDdress
 * objects in the public lists. The view is then told through setData, lingquOk or dakaOk, and
 * reads the lists itself; failures reach it through httpFile.
 */
package com.sybelix.kldao.mvp.activity.myprize

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.bean.Prizei
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * Prize requests append their results to prizes, address requests replace addresss, and each then
 * signals the view, which reads the lists itself.
 */
class MyPrizePresenter constructor(var activity: RxAppCompatActivity) : BasePresenter<MyPrizeView>() {

    /**
     * Nothing in this class clears it, so loading page 1 and then page 2 leaves both pages in it,
     * in that order.
     */
    var prizes = mutableListOf<Prizei>()
    /**
     * Filled by myAddres and read by the view after dakaOk.
     */
    var addresss = mutableListOf<MyDdress>()

    /**
     * The page number is sent as given, and its results are added after those already loaded.
     */
    fun myPrize(page:Int) {
        val param = JSONObject()

        param.put("sign", AESUtils.md5())
        param.put("timeStamp", AESUtils.getTime())
        param.put("nonceStr", AESUtils.getPow())
        param.put("platform", 2)
        param.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        // When no token is stored, getString's default is sent in its place.
        param.put("token", SharedUtil.get().getString("token", ""))
        param.put("page", page)
        OpickLoader.onHeadPost(activity, RequestURL.myPrize, param, object : DefaultObserver() {
            override fun onFail(baseBean: BaseBean) {
                // The failure message is read from the string form of baseBean; getString throws
                // if that JSON has no msg key.
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is untyped, so it is written out as JSON text and parsed again; data
                    // that is not an array throws here, and the catch skips setData.
                    val result = OpickLoader.gson.toJson(baseBean.data)
                    val jsonArray = JSONArray(result)
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val what = OpickLoader.gson.fromJson(jsonArray.get(i).toString(), Prizei::class.java)
                        prizes.add(what)
                    }
                    // Reached only if every element parsed; one bad element stops the loop, keeps
                    // the elements added before it and leaves the view untold.
                    mView?.setData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Only the message reaches the view; the error code is dropped.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }

        })
    }

    /**
     * Both ids are sent as strings under address_id and prize_id.
     */
    fun lingquPrize(address_id:String,prize_id:String) {
        val param = JSONObject()
        param.put("sign", AESUtils.md5())
        param.put("timeStamp", AESUtils.getTime())
        param.put("nonceStr", AESUtils.getPow())
        param.put("platform", 2)
        param.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        param.put("token", SharedUtil.get().getString("token", ""))
        param.put("address_id", address_id)
        param.put("prize_id", prize_id)

        OpickLoader.onHeadPost(activity, RequestURL.lingquPrize, param, object : DefaultObserver() {
            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val result = OpickLoader.gson.toJson(baseBean.data)
                    // Parsed only to make sure the response data is an array
                    val jsonArray = JSONArray(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The claim succeeded, so the view is told whatever shape the data has.
                mView?.lingquOk()
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }

        })
    }

    /**
     * Takes no page, so the whole address list comes back in one response.
     */
    fun myAddres() {
        val param = JSONObject()
        param.put("sign", AESUtils.md5())
        param.put("timeStamp", AESUtils.getTime())
        param.put("nonceStr", AESUtils.getPow())
        param.put("platform", 2)
        param.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        param.put("token", SharedUtil.get().getString("token", ""))

        OpickLoader.onHeadPost(activity, RequestURL.myAddress, param, object : DefaultObserver() {
            override fun onFail(baseBean: BaseBean) {
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val result = OpickLoader.gson.toJson(baseBean.data)
                    val jsonArray = JSONArray(result)
                    val size = jsonArray.length()
                    // The clear runs only after data has parsed as an array, so a response that is
                    // not an array leaves the old addresses in place.
                    addresss.clear()
                    for (i in 0 until size) {
                        // The list is cleared first, so a repeated call replaces the addresses.
                        val what = OpickLoader.gson.fromJson(jsonArray.get(i).toString(), MyDdress::class.java)
                        addresss.add(what)
                    }
                    // Skipped when an element fails to parse, and the list then holds only the
                    // addresses read before it.
                    mView?.dakaOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }

        })
    }

}
