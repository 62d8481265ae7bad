/*
 * Posts a paged ranking query for an activity, optionally filtered by goods_id and match_no. It
 * turns the response into three pieces of state the view reads after httpOk: the activity object,
 * an accumulating list of ranking rows and a level list for filtering. Failures reach the view
 * through httpFile.
 */
package com.sybelix.kldao.mvp.activity.ranking

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Levels
import com.sybelix.kldao.bean.RankingItems
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class RankingPresenter(var activity: RxAppCompatActivity) : BasePresenter<RankingView>() {
    /**
     * Replaced with the response's activity object on each successful call.
     */
    var activitBody: JSONObject? = null

    /**
     * Rows from every successful page are appended and nothing here clears them, so a caller
     * starting over must empty the list first.
     */
    var teams:  MutableList<RankingItems> = mutableListOf() //列表

    /**
     * Filled once, from the first successful response, with a leading entry followed by the
     * server's levels.
     */
    var level: MutableList<Levels> = mutableListOf() //列表


    fun menberDK( page: Int, activity_id: Int,  goods_id: Int,  match_no: String) {
        try {
            val jObject = JSONObject()
            jObject.put("sign", AESUtils.md5())
            jObject.put("timeStamp", AESUtils.getTime())
            jObject.put("nonceStr", AESUtils.getPow())
            jObject.put("platform", 2)
            jObject.put("version", AESUtils.getAppVersionName(activity))
            jObject.put("token", SharedUtil.get().getString("token", ""))
            jObject.put("page", page)
            jObject.put("activity_id", activity_id)
            // A goods_id of 0 means no filter and is left out, which matches the 0 id given to the
            // leading level entry.
            if (goods_id != 0) {
                jObject.put("goods_id", goods_id)
            }
            if (match_no.isNotEmpty()) {
                jObject.put("match_no", match_no)
            }
            OpickLoader.onHeadPost(activity, RequestURL.ranking, jObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {

                        val jsonObject = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        // A missing key throws into the catch below, so httpOk is not called, but
                        // rows already appended in this call stay in teams.
                        val jsonArray = jsonObject.getJSONObject("list").getJSONArray("data")
                        activitBody = jsonObject.getJSONObject("activity")

                        for ( i in 0 until jsonArray.length()){
                            val bean = OpickLoader.getGson().fromJson(jsonArray.get(i).toString(), RankingItems::class.java)
                            teams.add(bean)
                        }
                            // For example, a first page with 3 server levels gives 4 entries;
                            // later pages leave level unchanged even if their level arrays differ.
                            if (level.size==0){
                                val jsonArray =  jsonObject.getJSONArray("level")
                                var level1= Levels()
                                level1.goods_id=0
                                level1.goods_name="全部"
                                level.add(level1)
                                for ( i in 0 until jsonArray.length()){
                                    val bean = OpickLoader.getGson().fromJson(jsonArray.get(i).toString(), Levels::class.java)
                                    level.add(bean)
                                }
                            }
                        mView?.httpOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        val jObject = JSONObject(baseBean.toString())
                        // Shows the msg key read from the bean's string form, parsed as JSON.
                        mView?.httpFile(jObject.getString("msg"))
                    } finally {
                    }

                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            })
        } finally {
        }

    }
}
