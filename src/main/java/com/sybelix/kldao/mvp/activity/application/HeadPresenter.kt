/*
 * Loads a province, city and county hierarchy and submits a team record, each through one POST via
 * OpickLoader.onHeadPost. Every request body starts with the same fields: sign, timeStamp,
 * nonceStr, platform 2, the app version and the stored token. Each request then adds its own keys:
 * a province_id for cities, a city_id for counties, and the team details and region ids for the
 * submit. List replies are read from the "data" array, and Gson turns each element into a bean.
 * The bean is appended to the matching field list, which is then handed to the view. Every failure
 * path reaches the view only as httpNO with a text message.
 */
package com.sybelix.kldao.mvp.activity.application

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class HeadPresenter(activity: RxAppCompatActivity) : BasePresenter<HeadView>() {

    /**
     * Passed to every onHeadPost call and used to read the app version name; its type is non-null,
     * so the activity?.let always runs.
     */
    var activity = activity

    /**
     * One shared result list per level, cleared when its request starts and filled in onSuccess.
     * The view receives this same list object rather than a copy, so a later request's clear()
     * empties the list the view was given.
     */
    var province: MutableList<Provincess> = ArrayList()
    var city: MutableList<Citys> = ArrayList()
    var county: MutableList<Countys> = ArrayList()

    fun httpProvince() {
        province.clear()
        // The token falls back to an empty string when none is stored.
        var jsonep =JSONObject()
        jsonep.put("sign",AESUtils.md5())
        jsonep.put("timeStamp",AESUtils.getTime())
        jsonep.put("nonceStr",AESUtils.getPow())
        jsonep.put("platform",2)
        jsonep.put("version",activity?.let { AESUtils.getAppVersionName(it) })
        jsonep.put("token",SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(
                activity,
                RequestURL.provinces,
                jsonep, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val jsonp = JSONObject(baseBean.toString())
                    val data = jsonp.getJSONArray("data")
                    // Items are appended one at a time. If the third of three elements fails to
                    // parse, province keeps the first two and the view gets httpNO instead of
                    // provinceOK.
                    for (i in 0 until data.length()){
                        val provincess = OpickLoader.getGson().fromJson<Provincess>(data.getJSONObject(i).toString(),Provincess::class.java)
                        province.add(provincess)
                    }
                    // When mView is null the result is dropped without notice.
                    mView?.provinceOK(province)

                } catch (e: Exception) {
                    // On a parse error the stack trace is printed and the view gets httpNO.
                    e.printStackTrace()
                    mView?.httpNO(e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure body is reparsed as JSON and only its msg text is passed on.
                val jsonp = JSONObject(baseBean.toString())
                mView?.httpNO(jsonp.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                // The numeric error code is ignored; only the message reaches the view.
                mView?.httpNO(errorMeg)
            }
        })
    }


    fun httpCity(province_id:String) {
        city.clear()
        var jsonep =JSONObject()
        jsonep.put("sign",AESUtils.md5())
        jsonep.put("timeStamp",AESUtils.getTime())
        jsonep.put("nonceStr",AESUtils.getPow())
        jsonep.put("platform",2)
        jsonep.put("version",activity?.let { AESUtils.getAppVersionName(it) })
        jsonep.put("token",SharedUtil.get().getString("token", ""))
        jsonep.put("province_id",province_id)

        OpickLoader.onHeadPost(
                activity,
                RequestURL.citys,
                jsonep, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val jsonp = JSONObject(baseBean.toString())
                    val data = jsonp.getJSONArray("data")
                    // Cleared again on arrival, so when two city replies land one after another
                    // the list holds only the later reply's entries.
                    city.clear()
                    for (i in 0 until data.length()){
                        val provincess = OpickLoader.getGson().fromJson<Citys>(data.getJSONObject(i).toString(),Citys::class.java)
                        city.add(provincess)
                    }
                    mView?.cityOK(city)

                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpNO(e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonp = JSONObject(baseBean.toString())
                mView?.httpNO(jsonp.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }
        })
    }


    fun httpCounty(city_id:String) {
        county.clear()
        var jsonep =JSONObject()
        jsonep.put("sign",AESUtils.md5())
        jsonep.put("timeStamp",AESUtils.getTime())
        jsonep.put("nonceStr",AESUtils.getPow())
        jsonep.put("platform",2)
        jsonep.put("version",activity?.let { AESUtils.getAppVersionName(it) })
        jsonep.put("token",SharedUtil.get().getString("token", ""))
        jsonep.put("city_id",city_id)

        OpickLoader.onHeadPost(
                activity,
                RequestURL.countys,
                jsonep, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val jsonp = JSONObject(baseBean.toString())
                    val data = jsonp.getJSONArray("data")
                    // No second clear here, unlike httpCity: county was emptied only when this
                    // request started.
                    for (i in 0 until data.length()){
                        val provincess = OpickLoader.getGson().fromJson<Countys>(data.getJSONObject(i).toString(),Countys::class.java)
                        county.add(provincess)
                    }
                    mView?.countyOK(county)

                } catch (e: Exception) {
                    e.printStackTrace()
                    mView?.httpNO(e.toString())
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonp = JSONObject(baseBean.toString())
                mView?.httpNO(jsonp.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }
        })
    }




    /**
     * All region ids are sent as strings, while activity_id goes as an Int.
     */
    fun httpComint(team_name:String,logo:String,detail:String,group_qrcode:String,monitor_qrcode:String,activity_id:Int,province_id:String,city_id:String,district_id:String,photos:String = "") {
        // Empties the county list, which this request does not refill.
        county.clear()
        var jsonep =JSONObject()
        jsonep.put("sign",AESUtils.md5())
        jsonep.put("timeStamp",AESUtils.getTime())
        jsonep.put("nonceStr",AESUtils.getPow())
        jsonep.put("platform",2)
        jsonep.put("version",activity?.let { AESUtils.getAppVersionName(it) })
        jsonep.put("token",SharedUtil.get().getString("token", ""))
        jsonep.put("team_name",team_name)
        jsonep.put("logo",logo)
        jsonep.put("detail",detail)
        jsonep.put("group_qrcode",group_qrcode)
        jsonep.put("monitor_qrcode",monitor_qrcode)
        jsonep.put("activity_id",activity_id)
        jsonep.put("province_id",province_id)
        jsonep.put("city_id",city_id)
        jsonep.put("district_id",district_id)
        // photos are only sent when given
        if (photos.isNotEmpty()){
            jsonep.put("photos",photos)
        }

        OpickLoader.onHeadPost(
                activity,
                RequestURL.teamComint,
                jsonep, object : DefaultObserver() {
            // The reply body is not read: any success calls comintOK. An exception thrown by the
            // view is only printed, so httpNO is not sent in that case.
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.comintOK()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val jsonp = JSONObject(baseBean.toString())
                mView?.httpNO(jsonp.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }
        })
    }


}
