/*
 * Loads two paged ranking lists for an activity, qinzi and yingxiangli, by posting a signed JSON
 * body through OpickLoader. Each row in the response is appended to a public list. Both methods
 * send the same fields: sign, timestamp, nonce, platform 2, app version, saved token, page and
 * activity_id. They differ only in endpoint and row type. On success the rows go into qinziRanks
 * or yingxiangliRanks, and the view gets only httpOk, so it reads results from those lists.
 * Neither list is cleared here, so loaded pages pile up. Every failure path ends in httpFile with
 * a message.
 */
package com.sybelix.kldao.mvp.activity.teamranking

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.QinZiRunking
import com.sybelix.kldao.bean.YingxiangliRunking
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class TeamRankingPresenter(var activity: RxAppCompatActivity) : BasePresenter<TeamRankingView>() {


    /**
     * Grows with every successful qinziList call: loading page 1 and then page 2 leaves both pages
     * here, and reloading page 1 without clearing adds its rows a second time.
     */
    val qinziRanks = mutableListOf<QinZiRunking>()

    /**
     * Follows the same accumulation rule for yingxiangliList rows.
     */
    val yingxiangliRanks = mutableListOf<YingxiangliRunking>()

    /**
     * 亲子排行
     *
     * @param page
     */
    fun qinziList(page: Int, activity_id: Int) {
        var jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        // If no token is saved, the token key is still sent, with an empty value.
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        jsonObject.put("activity_id", activity_id)
        OpickLoader.onHeadPost(activity, RequestURL.qinziBang, jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The data payload is turned back into JSON with Gson and reparsed as
                        // org.json so the nested list.data array can be walked. A missing list or
                        // data key throws and ends up in the catch.
                        val jsonObject = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        val jsonObject1 = jsonObject.getJSONObject("list")
                        val jsonArray = jsonObject1.getJSONArray("data")
                        val length = jsonArray.length()
                        // An empty data array adds no rows but still reports httpOk.
                        for (i in 0 until length) {
                            val list = OpickLoader.gson.fromJson<QinZiRunking>(
                                jsonArray.getJSONObject(i).toString(),
                                QinZiRunking::class.java
                            )
                            // Rows are appended in the order the server's array gives them.
                            qinziRanks.add(list)
                        }
                        mView?.httpOk()
                    } catch (e: Exception) {
                        // A parse failure is logged and reported to the view through httpFile.
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // Expects baseBean.toString() to produce a JSON object with a msg key;
                    // getString throws if msg is absent.
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpFile(jsonObject.getString("msg"))
                }

                override fun onException(error: Int, errorMeg: String) {
                    // Only the message text reaches the view; the numeric error code is not passed
                    // on.
                    mView?.httpFile(errorMeg)
                }

            })
    }

    /**
     * 影响力列表
     *
     * @param page
     */
    fun yingxiangliList(page: Int, activity_id: Int) {
        // Builds the same signed body as qinziList; only the endpoint and the row type differ.
        var jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        jsonObject.put("activity_id", activity_id)
        OpickLoader.onHeadPost(activity, RequestURL.yingxiangli, jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Unwraps list.data exactly as qinziList does, and parse errors fall to
                        // the catch below.
                        val jsonObject = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                        val jsonObject1 = jsonObject.getJSONObject("list")
                        val jsonArray = jsonObject1.getJSONArray("data")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val list = OpickLoader.gson.fromJson<YingxiangliRunking>(
                                jsonArray.getJSONObject(i).toString(),
                                YingxiangliRunking::class.java
                            )
                            yingxiangliRanks.add(list)
                        }
                        // Called even when the page had no rows, so the view cannot tell an empty
                        // page from new data without checking yingxiangliRanks.
                        mView?.httpOk()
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
