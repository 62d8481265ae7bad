/*
 * Presenter for the add/edit-address screen: each public method builds a JSON body with the same
 * signing and session fields, posts it through OpickLoader, and reports back to the attached view.
 * The three region lookups reuse the province, city and county lists; each lookup clears its list,
 * refills it from the response and hands it to the view. A city lookup needs a province id and a
 * county lookup needs a city id, so the view drives them in that order. Add and edit report a
 * fixed success text, and server failures and transport exceptions reach the view as text through
 * httpFile.
 */
package com.sybelix.kldao.mvp.activity.addadreess

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.MyDdress
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

class AddAddressPresenter(var activity: RxAppCompatActivity):BasePresenter<AddAddressView>(){
    var addresss: MutableList<MyDdress> = ArrayList()
    /**
     * Filled by httpProvince and passed to the view as this same instance, so a view that keeps
     * the reference sees it emptied and refilled by the next lookup; city and county work the same
     * way.
     */
    var province:MutableList<Provincess> = ArrayList()
    var city:MutableList<Citys> = ArrayList()
    var county:MutableList<Countys> = ArrayList()
    /**
     * All ids and is_default are sent unchanged as strings, with no checks here; the view only
     * hears of success when the server's data serializes to a JSON array.
     */
    fun addAddres(name:String, mobile:String, province_id:String, city_id:String, district_id:String, detail:String, is_default:String){
        val jsonObject = JSONObject()
        // sign, timeStamp, nonceStr, platform, version and token form the common header that every
        // request in this class sends; token falls back to an empty string when none is stored.
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        // activity is a non-null constructor property, so the let block always runs and version is
        // always the app's version name.
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })//版本号
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("name", name)
        jsonObject.put("mobile", mobile)
        jsonObject.put("province_id", province_id)
        jsonObject.put("city_id", city_id)
        jsonObject.put("district_id", district_id)
        jsonObject.put("detail", detail)
        jsonObject.put("is_default", is_default)
        OpickLoader.onHeadPost(activity, RequestURL.addAddress, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // data is re-serialized with Gson and then parsed as an array; if data is an
                    // object or null (giving "[]"-less text such as "null"), JSONArray throws, the
                    // catch prints the trace, and the view receives no callback at all.
                    val dataString = OpickLoader.gson.toJson(baseBean.data)
                    // success is only reported when data parses as an array
                    JSONArray(dataString)
                    mView?.dakaOk("增加成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // Expects the bean's toString to be JSON containing msg; if msg is missing,
                // getString throws here, outside any try block.
                val jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            // The numeric error code is dropped, so the view only receives the message text.
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
    /**
     * Sends the same fields as addAddres plus address_id to select the record, posts to
     * editAddress, and reports a different success text.
     */
    fun editAddres(name:String, mobile:String, province_id:String, city_id:String, district_id:String, detail:String, is_default:String,address_id:String){
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })//版本号
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("name", name)
        jsonObject.put("mobile", mobile)
        jsonObject.put("province_id", province_id)
        jsonObject.put("city_id", city_id)
        jsonObject.put("district_id", district_id)
        jsonObject.put("detail", detail)
        jsonObject.put("is_default", is_default)
        jsonObject.put("address_id", address_id)
        OpickLoader.onHeadPost(activity, RequestURL.editAddress, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Same array check as in addAddres: non-array data means the success text is
                    // never shown.
                    val dataString = OpickLoader.gson.toJson(baseBean.data)
                    // success is only reported when data parses as an array
                    JSONArray(dataString)
                    mView?.dakaOk("修改成功")
                } catch (e: Exception) {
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
    fun httpProvince(){
        // Cleared before the request is sent, so the list stays empty while the call is in flight
        // and a failed call leaves it empty.
        province.clear()
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })//版本号
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(activity, RequestURL.provinces, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Unlike add and edit, this parses the bean's own toString and expects a
                    // top-level data array; for example, data holding three objects adds three
                    // Provincess in order before one provinceOK call.
                    val dataString = JSONObject(baseBean.toString())
                    val  jsonArray= dataString.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        // Each element is converted to a string and mapped with Gson; a non-object
                        // element throws and ends the loop.
                        val provincess = OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), Provincess::class.java)
                        province.add(provincess)
                    }
                    // Reached only after every element is parsed; if the second of three fails,
                    // the first stays in the list but the view is not notified.
                    mView?.provinceOK(province)
                } catch (e: Exception) {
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
     * province_id is sent unchanged; any id is accepted here and the server decides which cities
     * come back.
     */
    fun httpCity(province_id:String){
        // Cleared up front, so an earlier province's cities never mix with the new ones.
        city.clear()
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })//版本号
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("province_id",province_id)
        OpickLoader.onHeadPost(activity,RequestURL.citys, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val dataString = JSONObject(baseBean.toString())
                    val  jsonArray= dataString.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val citys = OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), Citys::class.java)
                        city.add(citys)
                    }
                    // Reached only when every element parsed; a partial failure leaves a partly
                    // filled list and no callback.
                    mView?.cityOK(city)
                } catch (e: Exception) {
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
     * city_id is sent unchanged, and the county list is rebuilt from whatever the server returns.
     */
    fun httpCounty(city_id:String){
        county.clear()
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })//版本号
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("city_id",city_id)
        OpickLoader.onHeadPost(activity,RequestURL.countys, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val dataString = JSONObject(baseBean.toString())
                    val  jsonArray= dataString.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val countys = OpickLoader.gson.fromJson(jsonArray.getJSONObject(i).toString(), Countys::class.java)
                        county.add(countys)
                    }
                    // As with cities, the view is told only after the whole array has been parsed.
                    mView?.countyOK(county)
                } catch (e: Exception) {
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
}
