/*
 * Presenter for an activity detail screen. Every method builds a JSON body with the same header
 * fields (sign, timeStamp, nonceStr, platform 2, app version, stored token), adds its own ids,
 * posts it through OpickLoader.onHeadPost and turns the BaseBean reply into beans or messages for
 * mView. teamLists and dynamicLists are shared state: paging calls append to them, and
 * follow/cancelFollow edit dynamicLists in place and push the whole list to the view again. count
 * must run before StopStart, because StopStart cancels the timer that count stores in start.
 */
package com.sybelix.kldao.mvp.activity

import android.os.CountDownTimer
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.coder.zzq.smartshow.toast.SmartToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.bean.ActivityDetails
import com.sybelix.kldao.bean.DrawMsgs
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamList
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONObject

/**
 * activity is passed to every onHeadPost call and to AESUtils.getAppVersionName. mView comes from
 * BasePresenter and is null-checked before each callback, so a reply that arrives with no view
 * attached is dropped.
 */
class ActivityPresenter(var activity: RxAppCompatActivity) : BasePresenter<ActivityView>() {

    //取消倒计时
    fun StopStart(){
        // start is lateinit, so calling this before count throws
        // UninitializedPropertyAccessException. Each count call replaces the reference without
        // cancelling the earlier timer, so only the most recent timer is stopped here.
        start.cancel()
    }

    /**
     * 活动详情
     * [activity_id]        活动id
     */
    fun activityData(activity_id: Int){
        // The token falls back to "" when none is stored in SharedUtil, so the request is still
        // sent without it.
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("activity_id",activity_id)
        OpickLoader.onHeadPost(activity, RequestURL.activityDetails, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // baseBean.data is serialized back to JSON with Gson and re-read as a
                    // JSONObject before Gson maps it to ActivityDetails. If data is not a JSON
                    // object, the JSONException is caught below and the view gets no details.
                    val data = JSONObject(OpickLoader.getGson()!!.toJson(baseBean.data))
                    val details = OpickLoader.getGson()!!
                        .fromJson(data.toString(), ActivityDetails::class.java)
                    if (mView!=null){
                        mView?.setDetails(details)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // A failed or erroring details request is ignored, so the screen keeps whatever it
            // showed before.
            override fun onFail(baseBean: BaseBean) {
            }

            override fun onException(error: Int, errorMeg: String) {
            }
        })
    }

    //战队列表
    fun activityTeamList(activity_id: Int,refreshLayout: RefreshLayout,page: Int){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("activity_id",activity_id)
        request.put("page",page)
        OpickLoader.onHeadPost(activity, RequestURL.newsPage, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                 // The reply's data object must hold a "data" array. Each row becomes a TeamList
                 // appended to teamLists, so the list grows page by page, and the whole
                 // accumulated list, not just this page, goes to setTeamList. Nothing in this
                 // class clears it.
                 val data = JSONObject(OpickLoader.getGson()!!.toJson(baseBean.data))
                    val dataArray = data.getJSONArray("data")
                    for (i in 0 until dataArray.length()){
                        val row = dataArray.getJSONObject(i)
                        val team = OpickLoader.getGson()!!
                            .fromJson(row.toString(), TeamList::class.java)
                        teamLists.add(team)
                    }
                    if (mView!=null){
                        mView?.setTeamList(teamLists)
                    }
                    // getJSONArray throws instead of returning null when "data" is missing, so in
                    // practice only an empty page reaches this branch. For example, if page 4
                    // returns [], load-more is switched off.
                    if (dataArray == null || dataArray.length() == 0) {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // This sits outside the try so the load-more indicator stops even when parsing
                // fails. onFail and onException stop it as well.
                refreshLayout.finishLoadMore()
            }

            override fun onFail(baseBean: BaseBean) {
                refreshLayout.finishLoadMore()
            }

            override fun onException(error: Int, errorMeg: String) {
                refreshLayout.finishLoadMore()
            }
        })
    }


    //活动消息
    fun activityDrawMsg(activity_id: Int){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("activity_id",activity_id)
        OpickLoader.onHeadPost(activity, RequestURL.draMsg, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val data = JSONObject(OpickLoader.getGson()!!.toJson(baseBean.data))
                    val drawMsgs = OpickLoader.getGson()!!
                        .fromJson(data.toString(), DrawMsgs::class.java)
                    if (mView!=null){
                        mView?.setDrawMsg(drawMsgs)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
            }

            override fun onException(error: Int, errorMeg: String) {
            }
        })
    }


    /**
     * Holds every team page loaded so far. activityTeamList appends to it and hands it to the
     * view.
     */
    var teamLists: MutableList<TeamList> = mutableListOf()
    /**
     * Holds every dynamic loaded so far. Paging appends to it, and follow and cancelFollow change
     * follow_status on its entries in place.
     */
    var dynamicLists: MutableList<DynamicList> = mutableListOf()
    //活动动态
    fun activityDynamic(activity_id: Int,refreshLayout: RefreshLayout,page: Int){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("activity_id",activity_id)
        request.put("page",page)
        OpickLoader.onHeadPost(activity, RequestURL.activityDynamic, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Same paging scheme as the team list: rows from data.data become DynamicList
                    // objects appended to dynamicLists, and the full list is sent to setDynamic.
                    val data = JSONObject(OpickLoader.getGson()!!.toJson(baseBean.data))
                    val dataArray = data.getJSONArray("data")
                    for (i in 0 until dataArray.length()){
                        val row = dataArray.getJSONObject(i)
                        val dynamic = OpickLoader.getGson()!!
                            .fromJson(row.toString(), DynamicList::class.java)
                            dynamicLists.add(dynamic)
                    }
                    if (mView!=null){
                        mView?.setDynamic(dynamicLists)
                    }
                    if (dataArray == null || dataArray.length() == 0) {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // Runs on both the success and the parse-failure path, so the refresh layout never
                // stays in its loading state.
                refreshLayout.finishLoadMore()
            }

            override fun onFail(baseBean: BaseBean) {
                refreshLayout.finishLoadMore()
            }

            override fun onException(error: Int, errorMeg: String) {
                refreshLayout.finishLoadMore()
            }
        })
    }

    //参与抽奖
    fun drawing(activity_id: Int,id_start_btn: ImageView){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("activity_id",activity_id)
        OpickLoader.onHeadPost(activity, RequestURL.drawing, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // The whole baseBean.toString() is parsed as JSON and prizetype and msg are
                    // read from its top level. If either key is missing, the exception is caught
                    // and drawData is not called. id_start_btn is not touched on success; only the
                    // failure paths below re-enable it.
                    val json = JSONObject(baseBean.toString())
                    val prizetype = json.getInt("prizetype")
                    val msg = json.getString("msg")
                    if (mView!=null){
                        mView?.drawData(prizetype,msg)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // code is compared as the string "1". That case is reported through drawData with
                // prizetype 4 and the server message, so the view treats it as a draw result; any
                // other code goes to httpFile as an error.
                val code = baseBean.code
                val message = baseBean.message
                if ("1"== code){
                    if (mView!=null){
                        mView?.drawData(4,message)
                    }
                }else{
                    if (mView!=null){
                        mView?.httpFile(message)
                    }
                }
              // Re-enabled after every failed attempt so the start button can be pressed again.
              id_start_btn.isEnabled = true
            }


            override fun onException(error: Int, errorMeg: String) {
                if (mView!=null){
                    mView?.httpFile(errorMeg)
                }
                id_start_btn.isEnabled = true
            }
        })
    }

    /**
     * 点赞
     * [item]         动态
     * [likeIM]       点赞图标
     * [likeNum]      点赞数
     */
    fun activityLike(item: DynamicList, likeIM: ImageView, likeNum: TextView){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        // Likes are keyed by the dynamic's moment_id; the same endpoint is used to like and to
        // unlike.
        request.put("moment_id", item.moment_id)
        OpickLoader.onHeadPost(activity, RequestURL.activityLike, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    SmartToast.success("操作成功！")
                    // The reply carries no new state, so the item is toggled locally. With
                    // like_num 5 and like_status 0, it becomes 6 and 1 and shows icon_upvote_on.
                    // Any nonzero status takes the else branch and decrements the count. The item
                    // object itself is changed, so a later rebind shows the same values.
                    if (item.like_status == 0){
                        item.like_num = item.like_num + 1
                        item.like_status = 1
                        likeNum.text = item.like_num.toString()
                        likeIM.setImageResource(R.mipmap.icon_upvote_on)
                    }else{
                        item.like_num = item.like_num - 1
                        item.like_status = 0
                        likeNum.text = item.like_num.toString()
                        likeIM.setImageResource(R.mipmap.icon_upvote)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // On failure the item and its views are left unchanged and only a fixed message is
            // shown.
            override fun onFail(baseBean: BaseBean) {
                if (mView!=null){
                    mView?.httpFile("点赞失败！")
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                if (mView!=null){
                    mView?.httpFile("点赞失败！")
                }
            }
        })
    }

    /**
     * 关注接口
     *
     *
     * [followed_id]            需要关注用户的id
     */
    fun follow(followed_id: String,item: DynamicList){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        // followed_id is sent as given. The item argument is used only afterwards, to find which
        // dynamics to update.
        request.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.follow, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    if (mView!=null){
                        mView?.flowwerOk("关注成功")
                    }
                    // Every entry whose member_id matches the item's author is updated, not just
                    // the tapped one. If three loaded posts share a member_id, all three get
                    // follow_status 1. The full list is then pushed to setDynamic so each row
                    // refreshes.
                    for (index in 0 until dynamicLists.size){
                        if (dynamicLists[index].member_id == item.member_id){
                            dynamicLists[index].follow_status = 1
                        }
                    }
                    if (mView!=null){
                        mView?.setDynamic(dynamicLists)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The failure text is taken from the top-level msg key of baseBean.toString().
                // This parse is not inside a try block.
                val json = JSONObject(baseBean.toString())
                if (mView!=null){
                    val msg = json.getString("msg")
                    mView?.httpFile(msg)
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                if (mView!=null){
                    mView?.httpFile(errorMeg)
                }
            }
        })
    }
    /**
     * 取消关注
     * [followed_id]            需要关注用户的id
     */
    fun cancelFollow(followed_id: String,item: DynamicList){
        val request = JSONObject()
        request.put("sign", AESUtils.md5())
        request.put("timeStamp", AESUtils.getTime())
        request.put("nonceStr", AESUtils.getPow())
        request.put("platform", 2)
        request.put("version", AESUtils.getAppVersionName(activity))
        request.put("token", SharedUtil.get().getString("token", ""))
        request.put("followed_id", followed_id)
        OpickLoader.onHeadPost(activity, RequestURL.cancelFollow, request, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    if (mView!=null){
                        mView?.flowwerOk("取消成功")
                    }
                    // Mirrors follow: every loaded dynamic by the same member_id gets
                    // follow_status 0 before the list is sent to the view again.
                    for (index in 0 until dynamicLists.size){
                        if (dynamicLists[index].member_id == item.member_id){
                            dynamicLists[index].follow_status = 0
                        }
                    }
                    if (mView!=null){
                        mView?.setDynamic(dynamicLists)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val json = JSONObject(baseBean.toString())
                if (mView!=null){
                    val msg = json.getString("msg")
                    mView?.httpFile(msg)
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                if (mView!=null){
                    mView?.httpFile(errorMeg)
                }
            }
        })
    }
    /**
     * 取消举报
     * [moment_id]            动态id
     */
    fun cancelJubao(moment_id: Int){
        val sb = JSONObject()
        sb.put("sign", AESUtils.md5())
        sb.put("timeStamp", AESUtils.getTime())
        sb.put("nonceStr", AESUtils.getPow())
        sb.put("platform", 2)
        sb.put("version", AESUtils.getAppVersionName(activity))
        sb.put("token", SharedUtil.get().getString("token", ""))
        sb.put("moment_id", moment_id)
        // Success carries no data. The view is only told through juBaoOk, and no loaded list is
        // changed here.
        OpickLoader.onHeadPost(activity,RequestURL.cancelJubao, sb, object : DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    if (mView!=null){
                        mView?.juBaoOk()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                val json = JSONObject(baseBean.toString())
                if (mView!=null){
                    val msg = json.getString("msg")
                    mView?.httpFile(msg)
                }
            }

            override fun onException(error: Int, errorMeg: String) {
                if (mView!=null){
                    mView?.httpFile(errorMeg)
                }
            }
        })
    }

    /**
     * Set by count and cancelled by StopStart. It holds only the most recently created timer.
     */
    lateinit var start: CountDownTimer
    //倒计时
    fun count(time : Long, holder: Handler){
        // The timer ticks every 1000 ms from time milliseconds down. onTick formats the remaining
        // time and sends it to holder rather than touching views itself.
        start = object : CountDownTimer(time, 1000){
            // Nothing is sent when the timer finishes, so the handler keeps the text from the last
            // tick it received.
            override fun onFinish() {

            }
            override fun onTick(millisUntilFinished: Long) {
                // Each unit is taken by Long integer division and then has the larger units
                // subtracted. For example, 90,061,000 ms gives day 1, hour 25−24=1, minute
                // 1501−1440−60=1 and second 90061−86400−3600−60=1, which formats as "1天1时1分1秒".
                val day = millisUntilFinished/(24*60*60*1000)
                val hour = (millisUntilFinished/(60*60*1000)-day*24)
                val minute = ((millisUntilFinished/(60*1000))-day*24*60-hour*60)
                val second = (millisUntilFinished/1000-day*24*60*60-hour*60*60-minute*60)

                // Leading zero units are dropped, but zeros below the largest unit stay. 59,500 ms
                // gives "59秒", 3,605,000 ms gives "1时0分5秒", and under one second gives "0".
                val time = when {
                    day > 0 -> day.toString() + "天" + hour + "时" + minute + "分" + second + "秒"
                    hour > 0 -> hour.toString() + "时" + minute + "分" + second + "秒"
                    minute > 0 -> minute.toString() + "分" + second + "秒"
                    second > 0 -> second.toString() + "秒"
                    else -> 0.toString()
                }

                //通过handler发送倒计时文本
                val msg = holder.obtainMessage()
                // The text travels as msg.obj. obtainMessage() without arguments leaves what at 0,
                // so the receiving Handler has to recognise it by that value or by the object
                // alone.
                msg.obj = time.toString()
                msg.sendToTarget()
            }
        }.start()
    }
}
