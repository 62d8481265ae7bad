/*
 * Loads province, city and county lists from the server and hands each to the view, submits team
 * settings, and fetches team data for the view as a JSON string. Every request is built the same
 * way: a JSONObject with sign, timeStamp, nonceStr, platform 2, the app version and the saved
 * token, posted through OpickLoader.onHeadPost with the activity. Each list is a field that its
 * fetch method clears before sending and fills in onSuccess, so the view receives the presenter's
 * own list instance. Server failures report the response's "msg" through httpNO, and transport
 * errors report their message the same way.
 */
package com.sybelix.kldao.mvp.activity.teamseting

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

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity passed in is kept for reading the app version and is the first argument of every
 * onHeadPost call.
 */
class TeamSetingPresenter(activity: RxAppCompatActivity) : BasePresenter<TeamSetingView>() {
    var activity: RxAppCompatActivity
    /**
     * Reused across calls: httpProvince clears it, and onSuccess appends to it. The view holds
     * this same object, so a later httpProvince call empties the list the view already has.
     */
    var province = mutableListOf<Provincess>()
    var city = mutableListOf<Citys>()
    var county = mutableListOf<Countys>()

    init {
        this.activity = activity
    }

    fun httpProvince() {
        // The list is cleared before the request is sent, so if the request fails or throws, the
        // list stays empty rather than keeping the previous results.
        province.clear()
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        // If no token has been saved, an empty string is sent as the token.
        params.put("token", SharedUtil.get().getString("token", ""))
        OpickLoader.onHeadPost(
            activity,
            RequestURL.provinces,
            params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The whole response is re-parsed from its string form and the "data"
                        // array is read. If "data" is missing or is not an array, this throws, and
                        // the catch below handles it.
                        val object1: JSONArray = JSONObject(baseBean.toString()).getJSONArray("data")
                        // Entries keep the server's order; for example, a "data" array with three
                        // objects appends three Provincess beans at indexes 0 to 2.
                        for (i in 0 until object1.length()) {
                            val detailBean =
                                OpickLoader.gson.fromJson(object1.getJSONObject(i).toString(), Provincess::class.java)
                            province.add(detailBean)
                        }
                        // If no view is attached, the result is dropped, but the list stays
                        // filled.
                        mView?.provinceOK(province)
                    } catch (e: Exception) {
                        // A parse error is only printed. Neither provinceOK nor httpNO is called,
                        // and any beans added before the error stay in the list.
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // This reads the failure text from a string field "msg" in the response body.
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpNO(jsonObject.getString("msg"))
                }

                // The numeric error code is not passed on; only the message reaches the view.
                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpNO(errorMeg)
                }
            }
        )
    }

    /**
     * Same flow as httpProvince, with the chosen province_id added to the request. The city list
     * is cleared first and is passed to cityOK on success.
     */
    fun httpCity(province_id: String) {
        city.clear()
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("province_id", province_id)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.citys,
            params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val object1: JSONArray = JSONObject(baseBean.toString()).getJSONArray("data")
                        for (i in 0 until object1.length()) {
                            val detailBean =
                                OpickLoader.gson.fromJson(object1.getJSONObject(i).toString(), Citys::class.java)
                            city.add(detailBean)
                        }
                        mView?.cityOK(city)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpNO(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpNO(errorMeg)
                }
            }
        )
    }

    /**
     * Same flow as httpCity, but keyed by city_id. It fills the county list and passes it to
     * countyOK.
     */
    fun httpCounty(city_id: String) {
        county.clear()
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("city_id", city_id)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.countys,
            params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val object1: JSONArray = JSONObject(baseBean.toString()).getJSONArray("data")
                        for (i in 0 until object1.length()) {
                            val detailBean =
                                OpickLoader.gson.fromJson(object1.getJSONObject(i).toString(), Countys::class.java)
                            county.add(detailBean)
                        }
                        mView?.countyOK(county)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpNO(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpNO(errorMeg)
                }
            }
        )
    }

    /**
     * Posts the team's settings along with its region ids. photos defaults to an empty string, in
     * which case the field is left out of the request entirely, not sent as "".
     */
    fun httpComint(
        team_name: String,
        logo: String,
        detail: String,
        group_qrcode: String,
        monitor_qrcode: String,
        team_id: Int,
        province_id: String,
        city_id: String,
        district_id: String,
        photos: String = ""
    ) {
        county.clear()
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("team_name", team_name)
        params.put("logo", logo)
        params.put("detail", detail)
        params.put("group_qrcode", group_qrcode)
        params.put("monitor_qrcode", monitor_qrcode)
        // team_id is sent as a JSON number, while the region ids are sent as strings, because they
        // come in as String parameters.
        params.put("team_id", team_id)
        params.put("province_id", province_id)
        params.put("city_id", city_id)
        params.put("district_id", district_id)
        // For example, calling httpComint without a photos argument sends eleven fields, while a
        // non-empty photos string makes twelve.
        if (photos.isNotEmpty()) {
            params.put("photos", photos)
        }
        OpickLoader.onHeadPost(
            activity,
            RequestURL.teamSeting,
            params,
            object : DefaultObserver() {
                // The response body is ignored on success; the view is only told that the submit
                // worked.
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.comintOK()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpNO(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpNO(errorMeg)
                }
            }
        )
    }

    /**
     * Posts only the common fields plus team_id to RequestURL.teamShouye, and passes the returned
     * data to the view as a JSON string.
     */
    fun shangchuan(team_id: Int) {
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", AESUtils.getAppVersionName(activity))
        params.put("token", SharedUtil.get().getString("token", ""))
        params.put("team_id", team_id)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.teamShouye,
            params,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // baseBean.data is serialized back to JSON with gson and then parsed as a
                        // JSONObject. If data serializes to an array or null, the JSONObject
                        // constructor throws, and the catch below means dakaOk is not called.
                        val object1 = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        mView?.dakaOk(object1.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpNO(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpNO(errorMeg)
                }
            }
        )
    }
}
