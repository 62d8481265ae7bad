/*
 * Builds signed JSON requests for a user's home page and passes the results to an IUserHomeView: a
 * paged video list, plus follow and unfollow actions. Each request carries the same sign,
 * timeStamp, nonceStr, platform, version and stored token fields. Each is posted through
 * OpickLoader.onHeadPost with an anonymous DefaultObserver, and its onSuccess, onFail or
 * onException decides what the view and the passed widgets receive. Loaded videos build up in one
 * list owned by the presenter, and both the view callback and getOpusList hand out that list.
 */
package com.sybelix.kldao.mvp.video.user_home

import android.widget.TextView
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.TeamMembers
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class UserHomePresenter(var activity: RxAppCompatActivity) :
    BasePresenter<IUserHomeView>() {
    /**
     * Shared across pages: each successful videoListMy call appends to this same instance, which
     * getOpusList and setVideoData both hand out.
     */
    private val opusList: MutableList<TeamMembers> = ArrayList()
    fun getOpusList(): MutableList<TeamMembers> {
        return opusList
    }

    /**
     *视频列表
     *
     *
     *
     * @param page
     */
    fun videoListMy(type_id: Int, page: Int, refreshLayout: SmartRefreshLayout) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        // Falls back to an empty token when SharedUtil has none stored.
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("type_id", type_id)
        jsonObject.put("page", page)
        OpickLoader.onHeadPost(activity, RequestURL.videoListMy, jsonObject, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                var jsonArray: JSONArray? = null
                try {
                    // Gson turns the response data back into text so that org.json can pull out
                    // its nested data array, and Gson then turns each element into a TeamMembers.
                    jsonArray =
                        JSONObject(OpickLoader.getGson().toJson(baseBean.data)).getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val bannerSuccess: TeamMembers =
                            OpickLoader.getGson().fromJson(jsonArray.getJSONObject(i).toString(),
                                TeamMembers::class.java)
                        opusList.add(bannerSuccess)
                    }
                    // A page shorter than 10 items is treated as the last one: with 7 items
                    // load-more is switched off, and with 10 it stays on for the next page.
                    if (jsonArray == null || jsonArray.length() < 10) {
                        refreshLayout.setEnableLoadMore(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The view gets the full list from every page so far, and the failure paths below
                // pass it too, so the view is updated on every outcome.
                mView?.setVideoData(opusList)
            }

            // Both failure paths show a toast and stop further paging without adding items.
            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                refreshLayout.setEnableLoadMore(false)
                mView?.setVideoData(opusList)
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                refreshLayout.setEnableLoadMore(false)
                mView?.setVideoData(opusList)
            }
        })
    }

    /**
     * On success the passed item and its TextView both switch to the followed state: follow_status
     * 1, themed text colour and outline background. The view is told through flowwerOk before the
     * widget changes.
     */
    fun follow(followed_id: String, tView: TextView, item: TeamMembers) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.follow, jsonObject, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.flowwerOk("关注成功")
                    tView.text = "已关注"
                    item.follow_status = 1
                    tView.setTextColor(activity.resources.getColor(R.color.theme))
                    tView.setBackgroundResource(R.drawable.bg_theme_line_15)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure message is read from the msg key of the BaseBean's string form and
                // passed to the view through httpFile.
                var jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }

    fun cancelFollow(followed_id: String, tView: TextView, item: TeamMembers) {

        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow, jsonObject, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.flowwerOk("取消成功")
                    tView.text = "+关注"
                    // The model item is updated along with tView, so both agree on the unfollowed
                    // state set here.
                    item.follow_status = 0
                    tView.setTextColor(activity.resources.getColor(R.color.white))
                    tView.setBackgroundResource(R.drawable.bg_theme_round_15)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFail(baseBean: BaseBean) {
                var jsonObject = JSONObject(baseBean.toString())
                mView?.httpFile(jsonObject.getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
}
