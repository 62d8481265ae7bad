/*
 * Drives a team details screen. It fetches a team's details and pages of its moments, and sends
 * like, follow, unfollow and cancelJubao requests. Every method builds the same shared request
 * fields plus its own id, posts them through OpickLoader with activity, and reports back to
 * TeamDetailsView from the callbacks. dynamicLists is the shared state: teamList appends each page
 * of moments to it, while follow and cancelFollow change follow_status in place and hand the whole
 * list to setDynamic again. activityLike instead updates the tapped item and its views directly.
 */
package com.sybelix.kldao.mvp.activity.teamdetails

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamDetailsData
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONObject

/**
 * activity is passed to every onHeadPost call and is also used to read the app version for each
 * request.
 */
class TeamDetailsPresenter(var activity: RxAppCompatActivity) : BasePresenter<TeamDetailsView>() {
    /**
     * Must stay a mutable list at runtime, because teamList casts it to MutableList to append;
     * assigning a read-only list here would make that cast throw.
     */
    var dynamicLists: List<DynamicList> = ArrayList()
    /**
     * Requests one team's details and passes the payload, parsed as TeamDetailsData, to httpOk. A
     * parse error is only printed, so the view receives no callback in that case.
     */
    fun signInfo(team_id: Int) {
        try {
            val `object` = JSONObject()
            // These shared fields are repeated in every request of this class: sign, time stamp,
            // nonce, platform 2, app version and the token read from SharedUtil.
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("team_id", team_id)
            OpickLoader.onHeadPost(activity, RequestURL.teamDetails, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The payload must serialise to a JSON object; an array or a bare value
                        // makes this constructor throw.
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val data1 = OpickLoader.getGson().fromJson(data.toString(), TeamDetailsData::class.java)
                        mView?.httpOk(data1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        // Shows the server's msg taken from baseBean's string form; if msg is
                        // absent, getString throws.
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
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

    /**
     * Fetches one page of moments for team_id and appends it to dynamicLists. Nothing here clears
     * earlier pages, so a caller that reloads from page 1 has to reset dynamicLists itself.
     */
    fun teamList(team_id: Int, page: Int) {
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("team_id", team_id)
            `object`.put("page", page)
            OpickLoader.onHeadPost(activity, RequestURL.teamActivityList, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        // Unlike the team list, the moments sit in a "data" array nested inside
                        // the payload. A missing key throws and is reported through httpFile.
                        val dynamicArray = data.getJSONArray("data")
                        for (i in 0 until dynamicArray.length()) {
                            val dynamic = OpickLoader.getGson().fromJson(dynamicArray.getJSONObject(i).toString(),
                                DynamicList::class.java)
                            (dynamicLists as MutableList<DynamicList>).add(dynamic)
                        }
                        // The view always receives the full accumulated list, not just the new
                        // page. For example, pages of 10 and then 4 moments give setDynamic 10
                        // items and then 14.
                        mView?.setDynamic(dynamicLists)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView?.httpFile(e.message ?: e.toString())
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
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


    /**
     * Toggles the like on one moment. After the server accepts it, the item's fields and the
     * passed likeNum and likeIM views are changed in place, without going through setDynamic. Any
     * failure shows a fixed message instead of the server's text.
     */
    fun activityLike(item: DynamicList, likeIM: ImageView, likeNum: TextView) {
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("moment_id", item.moment_id)
            OpickLoader.onHeadPost(activity, RequestURL.activityLike, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        SmartToast.success("操作成功！")
                        // like_status 0 means not yet liked. For example, status 0 with 5 likes
                        // becomes status 1, shows 6 and the on icon. Any other status is treated
                        // as liked, so the count drops by one and status becomes 0.
                        if (item.like_status == 0) {
                            item.like_num = item.like_num + 1
                            item.like_status = 1
                            likeNum.setText(item.like_num.toString())
                            likeIM.setImageResource(R.mipmap.icon_upvote_on)
                        } else {
                            item.like_num = item.like_num - 1
                            item.like_status = 0
                            likeNum.setText(item.like_num.toString())
                            likeIM.setImageResource(R.mipmap.icon_upvote)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    // Both failure paths ignore the server's response and the error code.
                    mView?.httpFile("点赞失败！")
                }

                override fun onException(error: Int, errorMeg: String) {
                    mView?.httpFile("点赞失败！")
                }
            })
        } finally {
        }
    }

    /**
     * Follows followed_id. On success, every moment whose member_id equals item.member_id gets
     * follow_status 1, so all of that author's posts in the list change together. Matching uses
     * item.member_id rather than followed_id, so callers must pass both for the same member.
     */
    fun follow(followed_id: String, item: DynamicList) {
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("followed_id", followed_id)
            OpickLoader.onHeadPost(activity, RequestURL.follow, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.flowwerOk("关注成功")
                        for (i in dynamicLists.indices) {
                            if (dynamicLists[i].member_id == item.member_id) {
                                dynamicLists[i].follow_status = 1
                            }
                        }
                        // Sends the whole list again, so the view redraws every follow button from
                        // the updated follow_status values.
                        mView?.setDynamic(dynamicLists)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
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

    /**
     * Unfollows followed_id. On success, follow_status is set to 0 on every moment with
     * item.member_id, and the full list is passed back to the view. As with follow, item must
     * belong to the member named by followed_id.
     */
    fun cancelFollow(followed_id: String, item: DynamicList) {
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("followed_id", followed_id)
            OpickLoader.onHeadPost(activity, RequestURL.cancelFollow, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.flowwerOk("取消成功")
                        for (i in dynamicLists.indices) {
                            if (dynamicLists[i].member_id == item.member_id) {
                                dynamicLists[i].follow_status = 0
                            }
                        }
                        mView?.setDynamic(dynamicLists)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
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

    /**
     * Sends moment_id to the cancelJubao endpoint. On success it only calls juBaoOk and changes no
     * local list state, so the view has to refresh anything it shows.
     */
    fun cancelJubao(moment_id: Int) {
        try {
            val `object` = JSONObject()
            `object`.put("sign", AESUtils.md5())
            `object`.put("timeStamp", AESUtils.getTime())
            `object`.put("nonceStr", AESUtils.getPow())
            `object`.put("platform", 2)
            `object`.put("version", activity?.let { AESUtils.getAppVersionName(it) })
            `object`.put("token", SharedUtil.get().getString("token", ""))
            `object`.put("moment_id", moment_id)
            OpickLoader.onHeadPost(activity, RequestURL.cancelJubao, `object`, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        mView?.juBaoOk()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        val `object` = JSONObject(baseBean.toString())
                        mView?.httpFile(`object`.getString("msg"))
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
