/*
 * Fetches home-screen content for a fragment and passes the parsed lists to an IHomeView. homeData
 * posts a parameter set to the home notice endpoint, decodes five arrays from the response into
 * presenter-owned lists, pushes them to the view and writes the member count into a
 * caller-supplied TextView. yingxiangli does the same for one nested member list. Both requests go
 * through OpickLoader.onHeadPost tied to the fragment, and the view always receives these same
 * list fields, not fresh copies.
 */
package com.sybelix.kldao.mvp.main.home

import android.widget.TextView

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Activitys
import com.sybelix.kldao.bean.Articles
import com.sybelix.kldao.bean.Banners
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxFragment

import org.json.JSONObject

class HomePresenter(var fragment: RxFragment) : BasePresenter<IHomeView>() {
    /**
     * The lists are created once and reused; the view gets these same references, so clearing them
     * later also empties what the view holds.
     */
    val banners:MutableList<Banners> = ArrayList<Banners>()
    val activitys:MutableList<Activitys> = ArrayList<Activitys>()
    val articles:MutableList<Articles> = ArrayList<Articles>()
    val teams:MutableList<Teams> = ArrayList<Teams>()
    val monitors:MutableList<Monitors> = ArrayList<Monitors>()
    val teamMembers:MutableList<YingXiangLiShouYe> = ArrayList<YingXiangLiShouYe>()
    /**
     * Clears five lists before the request is sent, so whatever the view was given is emptied at
     * once; teamMembers is left untouched here. tView is written from the success callback, so it
     * must outlive the request.
     */
    fun homeData(tView: TextView) {
        banners.clear()
        activitys.clear()
        articles.clear()
        teams.clear()
        monitors.clear()
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        // If the fragment has no context, let yields null, and org.json's put with a null value
        // removes the key, so version is then left out of the request.
        params.put("version", fragment.context?.let { AESUtils.getAppVersionName(it) })
        // A missing token is sent as an empty string rather than omitted.
        params.put("token",SharedUtil.get().getString("token",""))

        OpickLoader.onHeadPost(fragment, RequestURL.homeNotice,params,
                object : DefaultObserver() {
                    // The failure and exception paths do nothing, so the view keeps the lists
                    // already cleared above and gets no error.
                    override fun onFail(baseBean: BaseBean) {
                    }

                    override fun onException(error: Int, errorMeg: String) {
                    }

                    override fun onSuccess(baseBean: BaseBean) {
                        try {
                            // data is serialized back to JSON with gson and reparsed as an
                            // org.json object, so each section can be read by key.
                            val mInfoJsonObj = JSONObject(OpickLoader.gson.toJson(baseBean.data))

                            // banner start

                            val mBannerJsonObj = mInfoJsonObj.getJSONArray("banner")
                            // The getJSONArray call above throws when "banner" is missing or not
                            // an array; the catch then skips every later section and all view
                            // updates, leaving the lists partly filled.
                            for (i in 0 until mBannerJsonObj.length()) {
                                val banner = OpickLoader.gson.fromJson(mBannerJsonObj.getJSONObject(i).toString(), Banners::class.java)
                                banners.add(banner)
                            }

                            // banner end

                            // activity start

                            val mActivityJsonObj = mInfoJsonObj.getJSONArray("activity")
                            for (i in 0 until mActivityJsonObj.length()) {
                                val activity = OpickLoader.gson.fromJson(mActivityJsonObj.getJSONObject(i).toString(), Activitys::class.java)
                                activitys.add(activity)
                            }

                            // activity end

                            // article start

                            val mArticleJsonObj = mInfoJsonObj.getJSONArray("article")
                            for (i in 0 until mArticleJsonObj.length()) {
                                val article = OpickLoader.gson.fromJson(mArticleJsonObj.getJSONObject(i).toString(), Articles::class.java)
                                articles.add(article)
                            }

                            // article end

                            // team start

                            val mTeamJsonObj = mInfoJsonObj.getJSONArray("team")
                            for (i in 0 until mTeamJsonObj.length()) {
                                val team = OpickLoader.gson.fromJson(mTeamJsonObj.getJSONObject(i).toString(), Teams::class.java)
                                teams.add(team)
                            }

                            // team end

                            // monitor start

                            val mMonitorJsonObj = mInfoJsonObj.getJSONArray("monitor")
                            for (i in 0 until mMonitorJsonObj.length()) {
                                val monitor = OpickLoader.gson.fromJson(mMonitorJsonObj.getJSONObject(i).toString(), Monitors::class.java)
                                monitors.add(monitor)
                            }

                            // monitor end

                            //banner刷新

                            if (banners.size > 0) {
                                // Banners, activities and articles are passed on only when
                                // non-empty, so for an empty section the setter is not called at
                                // all; teams and monitors below are passed even when empty.
                                mView?.setBunner(banners)
                            }
                            //activity刷新
                            if (activitys.size > 0) {
                                mView?.setactivity(activitys)
                            }

                            //article刷新
                            if (articles.size > 0) {
                                mView?.setArticle(articles)
                            }
                            //team刷新
                            mView?.setTeam(teams)
                            //monitor刷新
                            mView?.setMonitor(monitors)

                            // The member count is written only after all the view setters, so if
                            // "members" is missing, getInt throws after the lists were delivered.
                            // Example: members 42 shows "42".
                            tView.setText(""+mInfoJsonObj.getInt("members"))

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

        })

    }
    /**
     * Loads the array nested at data.list.data into teamMembers and passes it to the view; it
     * shares no list with homeData.
     */
    fun yingxiangli(){
        val params = JSONObject()
        params.put("sign", AESUtils.md5())
        params.put("timeStamp", AESUtils.getTime())
        params.put("nonceStr", AESUtils.getPow())
        params.put("platform", 2)
        params.put("version", fragment.context?.let { AESUtils.getAppVersionName(it) })
        params.put("token",SharedUtil.get().getString("token",""))

        OpickLoader.onHeadPost(fragment, RequestURL.homeYXL,params,
                object : DefaultObserver() {
                    override fun onFail(baseBean: BaseBean) {
                    }

                    override fun onException(error: Int, errorMeg: String) {
                    }

                    override fun onSuccess(baseBean: BaseBean) {
                        try {
                            val mInfoJsonObj = JSONObject(OpickLoader.gson.toJson(baseBean.data))

                            // The path is resolved before the clear, so a response lacking list or
                            // data throws first and teamMembers keeps its previous entries, with
                            // no view update.
                            val mMemberJsonArray = mInfoJsonObj.getJSONObject("list").getJSONArray("data")
                            teamMembers.clear()
                            // Items come from data nested under "list" and replace what
                            // teamMembers held.
                            for (i in 0 until mMemberJsonArray.length()) {
                                val yxl_shou_ye =
                                        OpickLoader.gson.fromJson(mMemberJsonArray.getJSONObject(i).toString(), YingXiangLiShouYe::class.java)
                                teamMembers.add(yxl_shou_ye)
                            }
                            // The view is called even when the array is empty.
                            mView?.setMenbers(teamMembers)


                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                })
    }
}
