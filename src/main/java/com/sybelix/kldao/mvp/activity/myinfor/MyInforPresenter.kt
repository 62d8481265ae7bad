/*
 * Backs a user profile screen by posting JSON requests through OpickLoader and passing the decoded
 * results to an attached MyInforView. Each public method builds the same common body of sign,
 * timeStamp, nonceStr, platform 2, app version and the stored token, adds its own fields, and
 * sends it with onHeadPost. Replies arrive in a DefaultObserver: onSuccess decodes baseBean.data
 * with OpickLoader.gson, and onFail and onException report a message through httpFile. Profile
 * pages build up in data and check-in entries in myDakas, and each list goes to the view whole
 * rather than as the newly added items. View calls are skipped while mView is null.
 */
package com.sybelix.kldao.mvp.activity.myinfor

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
import com.sybelix.kldao.bean.MyDaka
import com.sybelix.kldao.bean.UserInfor
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is passed to every onHeadPost call and is also used to read the app version name
 * for the request body.
 */
class MyInforPresenter(var activity: RxAppCompatActivity) : BasePresenter<MyInforView>() {
    /**
     * Moments collected across all loaded profile pages; each UserInfor call whose page has
     * moments appends to this list.
     */
    var data: MutableList<DynamicList> = ArrayList()
    /**
     * Check-in entries; myDaka appends every decoded entry here and passes the whole list to
     * httpDakaOk.
     */
    var myDakas:MutableList<MyDaka> = java.util.ArrayList()
    //获取用户资料
    fun UserInfor(page: Int, team_member_id: String,
                  refreshLayout: RefreshLayout
    ) {
        // Despite its name this is a JSONObject; the first six keys are the shared request fields
        // that each method in this presenter repeats.
        val treeMap = JSONObject()
        treeMap.put("sign", AESUtils.md5())
        treeMap.put("timeStamp", AESUtils.time)
        treeMap.put("nonceStr", AESUtils.pow)
        treeMap.put("platform", 2)
        treeMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        // An empty string is sent as the token when none is stored under the token key.
        treeMap.put("token", SharedUtil.get().getString("token", ""))
        treeMap.put("team_member_id", team_member_id)
        // Results for this page are appended to data rather than replacing it.
        treeMap.put("page", page)
        OpickLoader.onHeadPost(activity, RequestURL.userInfor, treeMap, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // baseBean.data is serialized back to JSON and parsed again so that Gson can
                    // map the untyped payload onto UserInfor.
                    val json = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    var userInfor = OpickLoader.gson.fromJson(json.toString(), UserInfor::class.java)
                    // A page with moments extends data and re-sends the full list; an empty or
                    // missing page disables load-more, so paging stops at the first empty page.
                    if (userInfor.list.data != null&&userInfor.list.data.size>0) {
                        data.addAll(userInfor.list.data)
                        mView?.httpSetList(data)
                    }else{
                        refreshLayout.setEnableLoadMore(false)
                    }
                    // Profile fields are delivered and load-more is finished whether or not the
                    // page had moments.
                    mView?.httpSetData(userInfor)
                    refreshLayout.finishLoadMore()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or mapping error is reported to the view with its message, or with
                    // the exception text when the message is null.
                    mView?.httpFile(e.message ?: e.toString())
                }
            }
            override fun onFail(baseBean: BaseBean) {
                // The failure text is the msg field of the JSON built from baseBean.toString().
                val `object` = JSONObject(baseBean.toString())
                mView?.httpFile(`object`.getString("msg"))
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


    //关注用户
    fun follow(followed_id: String) {
        val treeMap = JSONObject()
        treeMap.put("sign", AESUtils.md5())
        treeMap.put("timeStamp", AESUtils.time)
        treeMap.put("nonceStr", AESUtils.pow)
        treeMap.put("platform",  2)
        treeMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        treeMap.put("token", SharedUtil.get().getString("token", ""))
        treeMap.put("followed_id", followed_id)

        OpickLoader.onHeadPost(activity, RequestURL.follow, treeMap, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // follow and cancelFollow share the flowwerOk callback and differ only in the
                    // URL and the text they pass.
                    mView?.flowwerOk("关注成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString())
                mView?.httpFile(`object`.getString("msg"))
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


    //取消关注
    fun cancelFollow(followed_id: String) {
        val treeMap = JSONObject()
        treeMap.put("sign", AESUtils.md5())
        treeMap.put("timeStamp", AESUtils.time)
        treeMap.put("nonceStr", AESUtils.pow)
        treeMap.put("platform",  2)
        treeMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        treeMap.put("token", SharedUtil.get().getString("token", ""))
        treeMap.put("followed_id", followed_id)

        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow, treeMap, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    mView?.flowwerOk("取消成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString())
                mView?.httpFile(`object`.getString("msg"))
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }


    //点赞
    fun activityLike(item:DynamicList,likeIM:ImageView,likeNum:TextView) {
        val treeMap = JSONObject()
        treeMap.put("sign", AESUtils.md5())
        treeMap.put("timeStamp", AESUtils.time)
        treeMap.put("nonceStr", AESUtils.pow)
        treeMap.put("platform",  2)
        treeMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        treeMap.put("token", SharedUtil.get().getString("token", ""))
        // The request carries no like direction; on success the local state below is flipped
        // according to item.like_status.
        treeMap.put("moment_id", item.moment_id)

        OpickLoader.onHeadPost(activity, RequestURL.activityLike, treeMap, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    SmartToast.success("操作成功！")
                    // Example: like_num 5 with like_status 0 becomes 6 with status 1 and the
                    // filled icon; a second success turns it back to 5 with status 0. Any non-zero
                    // status counts as liked.
                    if(item.like_status==0){
                        item.like_num=item.like_num+1
                        item.like_status=1
                        likeNum.setText(item.like_num.toString())
                        likeIM.setImageResource(R.mipmap.icon_upvote_on)
                    }else{
                        item.like_num=item.like_num-1
                        item.like_status=0
                        likeNum.setText(item.like_num.toString())
                        likeIM.setImageResource(R.mipmap.icon_upvote)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFail(baseBean: BaseBean) {
                // Both failure paths show a fixed message and leave the item, the count and the
                // icon unchanged.
                mView?.httpFile("点赞失败！")
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile("点赞失败！")
            }
        })
    }


    //我的打卡列表
    fun myDaka() {
        val treeMap = JSONObject()
        treeMap.put("sign", AESUtils.md5())
        treeMap.put("timeStamp", AESUtils.time)
        treeMap.put("nonceStr", AESUtils.pow)
        treeMap.put("platform",  2)
        treeMap.put("version", activity?.let { AESUtils.getAppVersionName(it) })
        treeMap.put("token", SharedUtil.get().getString("token", ""))

        OpickLoader.onHeadPost(activity, RequestURL.myDaka, treeMap, object :
            DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The check-in payload is read as a JSON array, and each element is mapped to
                    // MyDaka separately.
                    val json = JSONArray(OpickLoader.gson.toJson(baseBean.data))
                    if (json.length()>0){
                        for (i in 0..json.length() - 1) {
                            val list = OpickLoader.gson.fromJson(json.getJSONObject(i).toString(), MyDaka::class.java)
                            myDakas.add(list)
                        }
                    }
                    // This runs even when the array is empty, so the view always receives the
                    // current contents of myDakas.
                    mView?.httpDakaOk(myDakas)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFail(baseBean: BaseBean) {
                val `object` = JSONObject(baseBean.toString())
                mView?.httpFile(`object`.getString("msg"))
            }
            override fun onException(error: Int, errorMeg: String) {
                mView?.httpFile(errorMeg)
            }
        })
    }
}
