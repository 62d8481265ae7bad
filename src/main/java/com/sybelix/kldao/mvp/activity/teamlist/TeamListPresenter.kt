/*
 * Fetches paged team data from the server, keeps every page it receives, and lets the user follow
 * or unfollow people from the rows it produces. Each request carries the same base fields: sign,
 * timestamp, nonce, platform 2, app version and the stored token. The request's own fields are
 * added, and the whole object is posted through OpickLoader.onHeadPost under the held activity.
 * The four list calls read the untyped response by round-tripping it through Gson into org.json,
 * append each decoded item to one of four public lists, and hand that whole list to the view. An
 * empty page turns off load-more on the RefreshLayout the caller passed, and any parse, server or
 * transport error in a list call ends in mView.httpFile.
 */
package com.sybelix.kldao.mvp.activity.teamlist

import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamMemberss
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

/**
 * The activity is the context for OpickLoader, the source of the version name and the owner of the
 * resources used for button colours. mView is not declared here and is always called with ?., so a
 * detached view silently drops results.
 */
class TeamListPresenter(var activity: RxAppCompatActivity) : BasePresenter<TeamListView>() {

    /**
     * Filled only by teamList, one entry per decoded team. Nothing in this class clears it, so the
     * rows of a repeated page-1 load follow the rows already held.
     */
    val teams: MutableList<Teams> = ArrayList()
    /**
     * Filled only by teamHeadList with decoded Monitors and handed to setMonitor.
     */
    val monitors: MutableList<Monitors> = ArrayList()
    /**
     * Filled only by yingxiangli with decoded YingXiangLiShouYe items and handed to setMenbers.
     */
    val teamMembers: MutableList<YingXiangLiShouYe> = ArrayList()
    /**
     * Filled only by teamMenList. Its emptiness also decides whether the separate monitor entry is
     * added, so after the first successful page that entry sits at index 0.
     */
    val teamMemberss: MutableList<TeamMemberss> = ArrayList()


    /**
     * The page number goes to the server unchanged, so the caller tracks paging. refreshLayoutTeam
     * is only used to switch off load-more; this method never finishes a refresh or a load on it.
     */
    fun teamList(page: Int,refreshLayoutTeam: RefreshLayout) {
        //封装服务器所需要的参数
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        OpickLoader.onHeadPost(
            activity, RequestURL.teamListData,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // baseBean.data arrives untyped, so it is serialised back to JSON with
                        // Gson and re-read with org.json to reach the nested "data" array. A
                        // missing key throws, and the catch drops the page and reports it through
                        // httpFile.
                        val jsonArray =
                            JSONObject(OpickLoader.getGson().toJson(baseBean.data)).getJSONArray("data")
                        // A zero length skips the loop, so an empty page adds nothing but still
                        // reaches the view below.
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            // Each element is turned back into a string and decoded by Gson. An
                            // element that fails to decode aborts the rest of the page, while the
                            // teams already added from that page stay in the list.
                            val teams = OpickLoader.getGson().fromJson(
                                jsonArray.getJSONObject(i).toString(),
                                Teams::class.java
                            )
                            this@TeamListPresenter.teams.add(teams)
                        }
                        // The view always receives the same list object holding every page so far;
                        // for example, two pages of 10 give 20 entries.
                        mView?.setTeam(this@TeamListPresenter.teams)
                        // An empty page is treated as the end: load-more is switched off after the
                        // view has been given the unchanged list, so page 3 returning [] leaves 20
                        // entries and stops further paging.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            refreshLayoutTeam.setEnableLoadMore(false)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                // The failed BaseBean's string form is parsed as JSON, and only its msg field is
                // shown.
                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpFile(jsonObject.getString("msg"))
                }

                // Only errorMeg reaches the view; the error code goes no further.
                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            })
    }

    /**
     * Same flow as teamList, but against teamHeadListData, decoding Monitors into monitors and
     * reporting through setMonitor.
     */
    fun teamHeadList(page: Int,refreshLayoutTeam: RefreshLayout) {
        //封装服务器所需要的参数
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        OpickLoader.onHeadPost(activity,  RequestURL.teamHeadListData,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The array sits directly under the response's data key, the same shape
                        // teamList reads.
                        val jsonArray =
                            JSONObject(OpickLoader.getGson().toJson(baseBean.data)).getJSONArray("data")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val monitors = OpickLoader.getGson().fromJson(
                                jsonArray.getJSONObject(i).toString(),
                                Monitors::class.java
                            )
                            this@TeamListPresenter.monitors.add(monitors)
                        }
                        mView?.setMonitor(this@TeamListPresenter.monitors)
                        if (jsonArray == null || jsonArray.length() == 0) {
                            refreshLayoutTeam.setEnableLoadMore(false)
                        }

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

    /**
     * Posts to homeYXL; the response is nested one level deeper than in teamList, under list and
     * then data.
     */
    fun yingxiangli(page: Int,refreshLayoutTeam: RefreshLayout) {
        //封装服务器所需要的参数
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        OpickLoader.onHeadPost(activity, RequestURL.homeYXL,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // If list is absent, getJSONObject throws before anything is added, and
                        // the catch reports the message through httpFile.
                        val jsonArray =
                            JSONObject(OpickLoader.getGson().toJson(baseBean.data)).getJSONObject("list").getJSONArray("data")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val teams = OpickLoader.getGson().fromJson(
                                jsonArray.getJSONObject(i).toString(),
                                YingXiangLiShouYe::class.java
                            )
                            teamMembers.add(teams)
                        }
                        // Here load-more is switched off before the view is updated; the list the
                        // view receives is the same either way.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            refreshLayoutTeam.setEnableLoadMore(false)
                        }
                        mView?.setMenbers(teamMembers)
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

    //关注
    fun follow(followed_id: String,tView: TextView,item: TeamMemberss) {
        // Sends followed_id to the follow endpoint. The passed TextView and row item are captured
        // and changed only after the server reports success.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.follow,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The view gets a fixed success message, then the button text, the item's
                        // flag and the button style switch to the followed state.
                        mView?.flowwerOk("关注成功")
                        tView.text="已关注"
                        // Setting follow_status to 1 keeps the row model in step with the button,
                        // so later reads of the item see the followed state.
                        item.follow_status=1
                        tView.setTextColor(activity.resources.getColor(R.color.theme))
                        tView.setBackgroundResource(R.drawable.bg_theme_line_15)
                    } catch (e: Exception) {
                        // Errors during these UI updates are only printed; unlike the list calls,
                        // nothing is sent to httpFile.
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

    //取消关注
    fun cancelFollow(followed_id: String,tView: TextView,item: TeamMemberss) {
        // Mirror of follow against cancelFollow: on success the button returns to its unfollowed
        // text and round background.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.flowwerOk("取消成功")
                        tView.text="+关注"
                        // follow_status goes back to 0, matching the unfollowed button.
                        item.follow_status=0
                        tView.setTextColor(activity.resources.getColor(R.color.white))
                        tView.setBackgroundResource(R.drawable.bg_theme_round_15)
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

    //关注
    fun follow1(followed_id: String,tView: TextView,item: Monitors) {
        // Same request and UI change as follow, but for a Monitors row, so entries from
        // teamHeadList can be toggled through the same endpoint.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.follow,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.flowwerOk("关注成功")
                        tView.text="已关注"
                        // The flag is set on the Monitors item held in monitors, keeping that list
                        // in step with the button.
                        item.follow_status=1
                        tView.setTextColor(activity.resources.getColor(R.color.theme))
                        tView.setBackgroundResource(R.drawable.bg_theme_line_15)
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

    //取消关注
    fun cancelFollow1(followed_id: String,tView: TextView,item: Monitors) {
        // Same as cancelFollow, but for a Monitors row, resetting its follow_status to 0.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.flowwerOk("取消成功")
                        tView.text="+关注"
                        // Resets the Monitors item's flag so the monitors list matches the
                        // unfollowed button.
                        item.follow_status=0
                        tView.setTextColor(activity.resources.getColor(R.color.white))
                        tView.setBackgroundResource(R.drawable.bg_theme_round_15)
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

    //获取团队成员
    fun teamMenList(page: Int,refreshLayoutTeam: RefreshLayout,team_id:Int) {
        //封装服务器所需要的参数
        val jsonObject = JSONObject()
        // Builds the same base fields as the other calls, then adds page and team_id.
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("page", page)
        // team_id selects which team's members are paged; it is sent on every page, not only the
        // first.
        jsonObject.put("team_id", team_id)
        OpickLoader.onHeadPost(activity,  RequestURL.teamMenData,
            jsonObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The whole data object is kept because two separate parts are read from
                        // it, monitor and list.
                        val data =
                            JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        // 首次加载时先放入班长
                        if (teamMemberss.size==0){
                            // Read only while teamMemberss is empty, which means until the first
                            // successful page; later pages skip it. For example, a first page of
                            // 10 members gives 11 entries with the monitor first.
                            val monitor=data.getJSONObject("monitor")
                            val monitorMember = OpickLoader.getGson().fromJson(
                                monitor.toString(),
                                TeamMemberss::class.java
                            )
                            teamMemberss.add(monitorMember)
                        }
                        // If the monitor entry fails to parse, this line is never reached and
                        // teamMemberss stays empty, so the next call tries the monitor again.
                        val itJsonArray =data.getJSONObject("list").getJSONArray("data")
                        val length = itJsonArray.length()
                        for (i in 0 until length) {
                            val member = OpickLoader.getGson().fromJson(
                                itJsonArray.getJSONObject(i).toString(),
                                TeamMemberss::class.java
                            )
                            teamMemberss.add(member)
                        }
                        // The view receives the monitor plus every member page so far, as one list
                        // object.
                        mView?.setMenberss(teamMemberss)
                        // A first page with no members still shows the monitor alone and switches
                        // off load-more.
                        if (itJsonArray == null || itJsonArray.length() == 0) {
                            refreshLayoutTeam.setEnableLoadMore(false)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                // The msg field of the failed response is passed on as the error text.
                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    mView?.httpFile(jsonObject.getString("msg"))
                }

                // Only the message text is forwarded to the view.
                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile(errorMeg)
                }
            })
    }
}
