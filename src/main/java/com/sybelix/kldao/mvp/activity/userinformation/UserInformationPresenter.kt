/*
 * Drives a user profile screen by sending POST requests through OpickLoader and passing the
 * results to the attached view through mView. Each request body carries the same sign, timeStamp,
 * nonceStr, platform, version and token fields, plus one id specific to the call. UserInfor pages
 * through a member's moments, appends each non-empty page to the shared data list and hands the
 * whole list to the view. follow, cancelFollow and cancelJubao only report success, while
 * activityLike flips the item's like state and its widgets directly. Server failures and request
 * exceptions are reported through httpFile.
 */
package com.sybelix.kldao.mvp.activity.userinformation

import android.widget.ImageView
import android.widget.TextView
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.UserInfor
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

class UserInformationPresenter(activity: RxAppCompatActivity) : BasePresenter<UserInformationView>() {

    /**
     * The activity is passed to every OpickLoader call and to the app version lookup.
     */
    var activity: RxAppCompatActivity
    /**
     * Holds the moments gathered across all pages loaded by UserInfor. Nothing in this class
     * clears it, so each successful non-empty page is appended after the earlier ones. The view
     * always receives this same growing list instance.
     */
    var data: MutableList<DynamicList> = ArrayList()

    init {
        this.activity = activity
    }

    /**
     * Loads one page of a member's profile and moments. page is sent unchanged, and
     * refreshLayout's load-more state is finished, failed or disabled depending on the result.
     */
    fun UserInfor(page: Int, team_member_id: String, refreshLayout: RefreshLayout) {
        val object1: JSONObject = JSONObject()
        // Every method here builds the same header fields. token falls back to an empty string
        // when none is stored.
        object1.put("sign", AESUtils.md5())
        object1.put("timeStamp", AESUtils.getTime())
        object1.put("nonceStr", AESUtils.getPow())
        object1.put("platform", 2)
        object1.put("version", AESUtils.getAppVersionName(activity))
        object1.put("token", SharedUtil.get().getString("token", ""))
        object1.put("team_member_id", team_member_id)
        object1.put("page",page)

        OpickLoader.onHeadPost(activity, RequestURL.userInfor, object1, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Converts the untyped data payload back to JSON text so Gson can bind it to
                    // UserInfor. Any parse failure is handled by the catch below.
                    var json = OpickLoader.gson.toJson(baseBean.data)
                    var dataObject = JSONObject(json)
                    val data1: UserInfor? = OpickLoader.gson.fromJson(dataObject.toString(), UserInfor::class.java)

                    // A non-null, non-empty page is appended, and the full accumulated list goes
                    // to the view; otherwise load-more is switched off. For example, two pages of
                    // 10 give the view 20 items, and an empty third page disables further loading.
                    // A null data1 throws and ends in the catch.
                    if (data1!!.list.data!=null&& data1!!.list.data.size>0){
                        data.addAll(data1!!.list.data)
                     mView?.httpSetList(data)

                    }else{
                        // empty page: nothing more to load
                        refreshLayout.setEnableLoadMore(false)
                    }

                    // Profile data is pushed after every successful parse, including empty pages,
                    // and finishLoadMore() then ends the load as successful.
                    mView?.httpSetData(data1!!)
                    refreshLayout.finishLoadMore()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The load is marked as failed before the message reaches the view.
                    refreshLayout.finishLoadMore(false)
                    mView?.httpFile(e.message ?: e.toString())
                }
            }


            override fun onFail(baseBean: BaseBean) {
                // Reads the failure bean's toString() text as JSON and shows its msg field, so
                // that text has to be JSON that contains msg.
                val `object` = JSONObject(baseBean.toString() + "")
                val msg = `object`.getString("msg")
                mView?.httpFile(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                var msg = errorMeg
                mView?.httpFile(msg)
            }
        })
    }


    /**
     * Follows the user given by followed_id. On success the view gets a fixed confirmation text
     * through flowwerOk.
     */
    fun follow(followed_id: String) {
        val object1: JSONObject = JSONObject()
        object1.put("sign", AESUtils.md5())
        object1.put("timeStamp", AESUtils.getTime())
        object1.put("nonceStr", AESUtils.getPow())
        object1.put("platform", 2)
        object1.put("version", AESUtils.getAppVersionName(activity))
        object1.put("token", SharedUtil.get().getString("token", ""))
        object1.put("followed_id", followed_id)

        OpickLoader.onHeadPost(activity, RequestURL.follow, object1, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.flowwerOk("关注成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString() + "")
                val msg = `object`.getString("msg")
                mView?.httpFile(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                var msg = errorMeg
                mView?.httpFile(msg)
            }
        })
    }

    /**
     * Uses the same request shape as follow, sent to the cancel endpoint. flowwerOk gets a
     * different fixed text, so the view can only tell the two outcomes apart by that text.
     */
    fun cancelFollow(followed_id: String) {
        val object1: JSONObject = JSONObject()
        object1.put("sign", AESUtils.md5())
        object1.put("timeStamp", AESUtils.getTime())
        object1.put("nonceStr", AESUtils.getPow())
        object1.put("platform", 2)
        object1.put("version", AESUtils.getAppVersionName(activity))
        object1.put("token", SharedUtil.get().getString("token", ""))
        object1.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow, object1, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.flowwerOk("取消成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString() + "")
                val msg = `object`.getString("msg")
                mView?.httpFile(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                var msg = errorMeg
                mView?.httpFile(msg)
            }
        })
    }

    /**
     * Toggles the like on a moment. The reply's content is not inspected: any success flips
     * like_status and changes like_num by one. It updates both the passed widgets and the
     * DynamicList item, so the shared data list stays in step.
     */
    fun activityLike(item: DynamicList, likeIM: ImageView, likeNum: TextView) {
        val object1: JSONObject = JSONObject()
        object1.put("sign", AESUtils.md5())
        object1.put("timeStamp", AESUtils.getTime())
        object1.put("nonceStr", AESUtils.getPow())
        object1.put("platform", 2)
        object1.put("version", AESUtils.getAppVersionName(activity))
        object1.put("token", SharedUtil.get().getString("token", ""))
        object1.put("moment_id", item.moment_id)
        OpickLoader.onHeadPost(activity, RequestURL.activityLike, object1, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    SmartToast.success("操作成功！")
                    // Any like_status other than 0 is treated as liked. For example, status 0 with
                    // count 5 becomes status 1 with count 6 and the filled icon; status 1 with
                    // count 6 goes back to 0 and 5.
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

            // Both failure paths show the same fixed text instead of the server message and leave
            // the item and widgets unchanged.
            override fun onFail(baseBean: BaseBean) {

                mView?.httpFile("点赞失败！")
            }

            override fun onException(error: Int, errorMeg: String) {

                mView?.httpFile("点赞失败！")
            }
        })
    }

    /**
     * Sends moment_id to the cancelJubao endpoint and calls juBaoOk with no payload on success.
     */
    fun cancelJubao(moment_id:Int){
        val object1: JSONObject = JSONObject()
        object1.put("sign", AESUtils.md5())
        object1.put("timeStamp", AESUtils.getTime())
        object1.put("nonceStr", AESUtils.getPow())
        object1.put("platform", 2)
        object1.put("version", AESUtils.getAppVersionName(activity))
        object1.put("token", SharedUtil.get().getString("token", ""))
        object1.put("moment_id", moment_id)

        OpickLoader.onHeadPost(activity, RequestURL.cancelJubao, object1, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.juBaoOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString() + "")
                val msg = `object`.getString("msg")
                mView?.httpFile(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                var msg = errorMeg
                mView?.httpFile(msg)
            }
        })

    }
}
