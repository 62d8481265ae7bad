/*
 * Builds the JSON bodies for the wallet list and withdrawal calls and posts them through
 * OpickLoader.onHeadPost with the activity. Both calls send the same common fields (sign,
 * timestamp, nonce, platform 2, app version, stored token) plus their own arguments. Results go
 * back to the view through getMView(), and each callback does nothing when that returns null.
 */
package com.sybelix.kldao.mvp.activity.beikedetailed

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.BKdetailedData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class BKDetailedPresenter : BasePresenter<BKDetailedView> {
    var activity: RxAppCompatActivity

    constructor(activity: RxAppCompatActivity) {
        this.activity = activity;
    }

    /**
     * Sends the 1-based page and category as chosen by the activity.
     */
    fun bkList(page: Int, cate_id: Int) {
        val requestData = JSONObject()
        requestData.put("sign", AESUtils.md5())
        requestData.put("timeStamp", AESUtils.getTime())
        requestData.put("nonceStr", AESUtils.getPow())
        requestData.put("platform", 2)
        requestData.put("version", AESUtils.getAppVersionName(activity))
        requestData.put("token", SharedUtil.get().getString("token", ""))
        requestData.put("page", page)
        requestData.put("cate_id", cate_id)
        OpickLoader.onHeadPost(
            activity,

            RequestURL.bkdetailed,
            requestData,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The response data is turned back into JSON with Gson and then parsed as
                        // BKdetailedData; any exception here is only printed, and no view method
                        // is called.
                        val json = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val bkdetailed = OpickLoader.getGson().fromJson<BKdetailedData>(
                            json.toString(),
                            BKdetailedData::class.java
                        )
                        getMView()?.getBKData(bkdetailed)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Server failures and transport exceptions both go to httpFile, which ends the
                // activity's refresh and load-more indicators.
                override fun onFail(baseBean: BaseBean) {
                    getMView()?.httpFile(baseBean.msg.toString())
                }

                override fun onException(error: Int, errorMeg: String) {
                    getMView()?.httpFile(errorMeg)
                }
            },
        )
    }

    /**
     * Sends the coin string unchanged; the message for the view is read from the "msg" field of
     * baseBean.toString() parsed as JSON.
     */
    fun tixian(coin: String) {
        val requestData = JSONObject()
        requestData.put("sign", AESUtils.md5())
        requestData.put("timeStamp", AESUtils.getTime())
        requestData.put("nonceStr", AESUtils.getPow())
        requestData.put("platform", 2)
        requestData.put("version", AESUtils.getAppVersionName(activity))
        requestData.put("token", SharedUtil.get().getString("token", ""))
        requestData.put("coin", coin)
        OpickLoader.onHeadPost(
            activity,

            RequestURL.bktixian,
            requestData,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val json = JSONObject(baseBean.toString())
                        getMView()?.tixianOK(json.getString("msg"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    val json = JSONObject(baseBean.toString())
                    getMView()?.httpFile(json.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    getMView()?.httpFile(errorMeg)
                }
            },
        )
    }
}
