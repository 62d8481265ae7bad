/*
 * Sends signed POST requests for a fragment's feed screen and reports the results to an
 * IUnioneView. Each public method builds a JSONObject with the same common fields plus one
 * request-specific field. It posts that object through OpickLoader.onHeadPost with the fragment,
 * and handles the reply in an anonymous DefaultObserver whose onSuccess, onFail and onException
 * callbacks report to mView only when it is set. The three feed loaders append parsed DynamicList
 * items to the shared dynamicLists and push the whole list to the view. follow and cancelFollow
 * edit that same list in place and push it again, while activityLike edits the passed item and its
 * views directly.
 */
package com.sybelix.kldao.mvp.main.unione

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
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxFragment

import org.json.JSONObject

/**
 * The fragment is passed as the first argument of every request, and its activity, when attached,
 * supplies the version name sent with each body.
 */
class UnionePresenter(var fragment: RxFragment) : BasePresenter<IUnioneView>() {

    /**
     * Shared by all three feed loaders and by follow/cancelFollow. Nothing in this class clears
     * it, so pages keep accumulating, and switching feeds mixes their items unless the caller
     * empties it first.
     */
    var dynamicLists: MutableList<DynamicList> = mutableListOf()
    /**
     * 按日期打卡
     */
    fun dakaFirst(date: String) {
        // The body starts with sign, timeStamp and nonceStr taken from AESUtils, the constant
        // platform 2, and the stored token, or an empty string when none is saved.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            // A detached fragment has a null activity, so null is put here, and org.json's put
            // removes the key for a null value, leaving version out of the body.
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("date", date)
        }
        // The reply arrives in exactly one of the three callbacks of the observer passed below.
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.dakaFirst,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // baseBean.data is turned back into JSON text and parsed as an object. If
                        // data is null or not an object, the constructor throws and the catch
                        // reports a failure to the view.
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        if (mView != null) {
                            // The presenter does not read any field of the parsed object; it is
                            // handed to httpDKok as is.
                            mView!!.httpDKok(data)
                        }
                    } catch (e: java.lang.Exception) {
                        if (mView != null) {
                            // A parse failure shows this fixed text rather than any message from
                            // the server.
                            mView!!.httpFile("打卡失败！")
                        }
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    // A failure shows the server's msg field, read by turning the bean back into
                    // text and parsing it as JSON.
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        // The numeric error code is dropped; only the message text reaches the
                        // view.
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }

    /**
     * 我的关注
     */
    fun guanzhuActivity(
        page: Int
        , refreshLayout: RefreshLayout
    ) {
        // Same common fields as dakaFirst, plus the page number to fetch.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("page", page)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.guanzhuActivity,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The response data is expected to be an object wrapping an inner "data"
                        // array of post objects, for example {"data":[{...},{...}]}.
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val jsonArray = data.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            // Each array element is serialized back to text and mapped by Gson
                            // onto DynamicList, then appended, so page 2 extends what page 1 left
                            // in the list.
                            val new =
                                OpickLoader.getGson().fromJson(jsonArray.getJSONObject(i).toString(),
                                    DynamicList::class.java)
                            dynamicLists.add(new)
                        }
                        // A page shorter than 10 items is taken as the last one. With 7 items
                        // load-more is switched off. With exactly 10 it stays on, and the next,
                        // empty page switches it off.
                        if (jsonArray == null || jsonArray.length() < 10) {
                            refreshLayout.setEnableLoadMore(false)
                        }
                        if (mView != null) {
                            mView!!.setDynamic(dynamicLists)
                            // Returning here skips nothing else; the callback has no further steps
                            // after the push.
                            return
                        }
                    } catch (e: java.lang.Exception) {
                        // On a parse error the view still receives the list, holding every item
                        // appended before the failing element.
                        if (mView != null) {
                            mView!!.setDynamic(dynamicLists)
                        }
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    // Same msg-extraction as in dakaFirst's onFail.
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }

    /**
     * 热门动态
     */
    fun  remenActivity(
        page: Int
        , refreshLayout: RefreshLayout
    ){
        // Same body as guanzhuActivity; only the endpoint differs.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("page", page)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.remenActivity,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Parsing, appending and the 10-item last-page test below match
                        // guanzhuActivity step for step.
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val jsonArray = data.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            val new =
                                OpickLoader.getGson().fromJson(jsonArray.getJSONObject(i).toString(),
                                    DynamicList::class.java)
                            dynamicLists.add(new)
                        }
                        // For example, a page of 3 items disables load-more, and a page of 10
                        // leaves it enabled.
                        if (jsonArray == null || jsonArray.length() < 10) {
                            refreshLayout.setEnableLoadMore(false)
                        }
                        if (mView != null) {
                            mView!!.setDynamic(dynamicLists)
                            return
                        }
                    } catch (e: java.lang.Exception) {
                        if (mView != null) {
                            // On error the partially extended list is still pushed to the view.
                            mView!!.setDynamic(dynamicLists)
                        }
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }

    /**
     * 全部动态
     */
    fun allActivity(
        page: Int
        , refreshLayout: RefreshLayout
    ) {
        // Same body as the other feed loaders, sent to the all-posts endpoint.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("page", page)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.allActivity,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Items are appended to the same dynamicLists the other feeds use, so the
                        // list should be cleared before loading page 1 of a different feed.
                        val data = JSONObject(OpickLoader.getGson().toJson(baseBean.data))
                        val jsonArray = data.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            val new =
                                OpickLoader.getGson().fromJson(jsonArray.getJSONObject(i).toString(),
                                    DynamicList::class.java)
                            dynamicLists.add(new)
                        }
                        // The fewer-than-10 rule again marks the final page and stops further
                        // load-more requests.
                        if (jsonArray == null || jsonArray.length() < 10) {
                            refreshLayout.setEnableLoadMore(false)
                        }
                        if (mView != null) {
                            mView!!.setDynamic(dynamicLists)
                            return
                        }
                    } catch (e: java.lang.Exception) {
                        if (mView != null) {
                            mView!!.setDynamic(dynamicLists)
                        }
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }
    /**
     *点赞
     */
    fun activityLike(item: DynamicList,likeIM:ImageView,likeNum:TextView){
        // Only the post's moment_id is sent; no like or unlike flag goes with it, and the local
        // change below flips the state based on like_status.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("moment_id", item.moment_id)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.activityLike,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // The success toast is shown before the item and views are updated.
                        SmartToast.success("操作成功！")
                        // A like_status of 0 means not liked. For example, status 0 with like_num
                        // 4 becomes status 1 with 5 and the filled icon. Any other status is
                        // treated as liked and goes down by one to the plain icon.
                        if (item.like_status == 0){
                            item.like_num++
                            item.like_status = 1
                            // The count label and icon are the row's views passed in by the
                            // caller, so the row changes without the list being redrawn.
                            likeNum.text =item.like_num.toString()
                            likeIM.setImageResource(R.mipmap.icon_upvote_on)
                        }else{
                            item.like_num--
                            item.like_status = 0
                            likeNum.text = item.like_num.toString()
                            likeIM.setImageResource(R.mipmap.icon_upvote)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    // The server's message is not used here; a fixed text is shown for both
                    // failure paths.
                    if (mView != null) {
                        mView!!.httpFile("点赞失败！")
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile("点赞失败！")
                    }
                }
            })

    }
    //动态界面关注用户
    fun follow(followed_id: String,type:Int,item: DynamicList){
        // The body carries only the followed user's id; type and item are used only after success.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("followed_id", followed_id)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.follow,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        if (mView != null) {
                            // flowwerOk is always called on success, whatever the type.
                            mView!!.flowwerOk("关注成功")
                        }
                        // With type 0 nothing more happens. Any other type marks the loaded posts
                        // as followed and redraws the whole list.
                        if (type!=0){
                            for (i in 0 until dynamicLists.size) {
                                // Matching uses item.member_id rather than followed_id, so every
                                // loaded post by that author flips, not just the tapped one. For
                                // example, three posts by member 12 all get follow_status 1.
                                if (dynamicLists[i].member_id==item.member_id) {
                                    dynamicLists[i].follow_status = 1
                                }
                            }
                            if (mView != null) {
                                mView!!.setDynamic(dynamicLists)
                            }
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    // The server's msg field is shown, read as in the other onFail handlers.
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }

    //动态界面取消关注用户
    fun cancelFollow(followed_id: String,type: Int,item: DynamicList){
        // Mirrors follow: same body shape, sent to the cancel endpoint.
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("followed_id", followed_id)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.cancelFollow,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        if (mView != null) {
                            mView!!.flowwerOk("取消成功")
                        }

                        // For a non-zero type, every loaded post by item's member_id is set back
                        // to follow_status 0 before the list is pushed again.
                        if (type!=0){
                            for (i in 0 until dynamicLists.size) {
                                if (dynamicLists[i].member_id==item.member_id) {
                                    dynamicLists[i].follow_status=0
                                }
                            }
                            if (mView != null) {
                                mView!!.setDynamic(dynamicLists)
                            }
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }

    //取消举报
    fun cancelJubao(moment_id: Int){
        val jsonObject = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.pow)
            put("platform", 2)
            put("version", fragment.activity?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            // Only the post id is sent with the common fields.
            put("moment_id", moment_id)
        }
        OpickLoader.onHeadPost(
            fragment,
            RequestURL.cancelJubao,
            jsonObject,
            object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        if (mView != null) {
                            // juBaoOk receives nothing from the response body; success alone
                            // triggers it.
                            mView!!.juBaoOk()
                        }

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }


                override fun onFail(baseBean: BaseBean) {
                    val jsonObject = JSONObject(baseBean.toString())
                    if (mView != null) {
                        // The server's msg field is shown to the view, as in the other requests.
                        mView!!.httpFile(jsonObject.getString("msg"))
                    }
                }

                override fun onException(
                    error: Int,
                    errorMeg: String
                ) {
                    if (mView != null) {
                        // Transport errors pass the observer's message straight through to
                        // httpFile.
                        mView!!.httpFile(errorMeg)
                    }
                }
            })

    }
}
