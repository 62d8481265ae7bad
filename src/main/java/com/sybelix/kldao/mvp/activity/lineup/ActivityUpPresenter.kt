/*
 * Drives an activity screen: each request method builds the same signed JSON envelope, posts it
 * through OpickLoader.onHeadPost bound to the activity, and on success turns the response into
 * beans that it passes to the ActivityUpView held in mView. Team and dynamic entries are appended
 * to two presenter-owned lists, and those same lists are what the view receives. drawing and
 * activityLike also change the widgets passed in to them. count starts a per-second CountDownTimer
 * that formats the remaining time and posts it to a Handler. StopStart cancels that timer, so
 * count must run first.
 */
package com.sybelix.kldao.mvp.activity.lineup

import android.os.CountDownTimer
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import com.coder.zzq.smartshow.toast.SmartToast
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

class ActivityUpPresenter(var activity: RxAppCompatActivity) : BasePresenter<ActivityUpView>() {
    /**
     * Appended to by every successful activityTeamList response and never cleared here, so
     * repeated calls add new entries after earlier ones.
     */
    var teamLists: MutableList<TeamList> = ArrayList()
    /**
     * Grows the same way as teamLists, but from activityDynamic responses.
     */
    var dynamicLists: MutableList<DynamicList> = ArrayList()
    /**
     * Assigned only by count; calling StopStart before count throws
     * UninitializedPropertyAccessException.
     */
    lateinit var start: CountDownTimer

    /**
     * 详情
     * */
    fun activityData(activity_id: Int) {


        // Common envelope: sign, time stamp and nonce come from AESUtils, platform is fixed at 2,
        // and the version and stored token (empty if none is saved) are added before the activity
        // id.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)

        OpickLoader.onHeadPost(activity, RequestURL.activityDetails, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Serialises data back to JSON text so Gson can parse it into ActivityDetails;
                    // a parse failure is only printed, and the view is not updated.
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    val json = data.toString()
                    val obj = OpickLoader.gson.fromJson(json, ActivityDetails::class.java)
                    mView?.setDetails(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Exceptions and failures are ignored, so the view keeps whatever it showed before.
            override fun onException(error: Int, errorMeg: String) {}

            override fun onFail(baseBean: BaseBean) {}
        })
    }

    /**
     * 报名人员
     * */
    fun activityTeamList(activity_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)

        OpickLoader.onHeadPost(activity, RequestURL.newsPage, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    // Expects an array under "data" and converts each element to TeamList one at a
                    // time; if the key is missing, nothing reaches the view, and elements added
                    // before a failing element stay in teamLists.
                    val json = data.getJSONArray("data")
                    val len = json.length()
                    for (i in 0 until len) {
                        val teamList = OpickLoader.gson.fromJson(json.getJSONObject(i).toString(), TeamList::class.java)
                        teamLists.add(teamList)
                    }
                    // Passes the whole accumulated list, e.g. two successful calls returning 3 and
                    // 2 items deliver 5 entries.
                    mView?.setTeamList(teamLists)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onException(error: Int, errorMeg: String) {}

            override fun onFail(baseBean: BaseBean) {}
        })
    }

    /**
     * 中奖信息
     * */
    fun activityDrawMsg(activity_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)

        OpickLoader.onHeadPost(activity, RequestURL.draMsg, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    // The whole data object maps to a single DrawMsgs bean, not to a list.
                    val json = OpickLoader.gson.fromJson(data.toString(), DrawMsgs::class.java)

                    mView?.setDrawMsg(json)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onException(error: Int, errorMeg: String) {}

            override fun onFail(baseBean: BaseBean) {}
        })
    }

    /**
     * 动态列表
     * */
    fun activityDynamic(activity_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)

        OpickLoader.onHeadPost(activity, RequestURL.activityDynamic, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    // Same element-by-element conversion as the team list, with the same
                    // partial-append behaviour on a bad element.
                    val json = data.getJSONArray("data")
                    val len = json.length()
                    for (i in 0 until len) {
                        val dynamicList = OpickLoader.gson.fromJson(json.getJSONObject(i).toString(), DynamicList::class.java)
                        dynamicLists.add(dynamicList)
                    }
                    mView?.setDynamic(dynamicLists)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onException(error: Int, errorMeg: String) {}

            override fun onFail(baseBean: BaseBean) {}
        })
    }


    /**
     * 转盘
     * */
    fun drawing(activity_id: Int, id_start_btn: ImageView) {
        // Every outcome callback below sets id_start_btn enabled again, whether the draw
        // succeeded, failed or threw.
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("activity_id", activity_id)


        OpickLoader.onHeadPost(activity, RequestURL.drawing, jsonObject, object : DefaultObserver() {

            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Parses baseBean.toString() itself rather than baseBean.data; if that text
                    // has no prizetype, the exception is printed, drawData is skipped, and the
                    // button is still re-enabled.
                    val data = JSONObject(baseBean.toString())
                    val type = data.getInt("prizetype")
                    mView?.drawData(type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                id_start_btn.isEnabled = true
            }

            override fun onFail(baseBean: BaseBean) {
                // Fail code "1" is reported to the view as prize type 4, so it is handled like a
                // draw result; any other code shows the server message as an error toast.
                when (baseBean.code) {
                    "1" -> mView?.drawData(4)
                    else -> SmartToast.error(baseBean.msg)
                }
                id_start_btn.isEnabled = true
            }

            // Transport-level errors show the error text from the observer.
            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                id_start_btn.isEnabled = true
            }
        })
    }

    /**
     * 点赞
     * */
    fun activityLike(item: DynamicList, likeIM: ImageView, likeNum: TextView) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.getTime())
        jsonObject.put("nonceStr", AESUtils.getPow())
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        // Identifies the liked entry by item.moment_id, not by an activity id.
        jsonObject.put("moment_id", item.moment_id)

        OpickLoader.onHeadPost(activity, RequestURL.activityLike, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {

                    SmartToast.success("点赞成功！")
                    likeIM.setImageResource(R.mipmap.icon_upvote_on)
                    // Updates the item in place, so a list re-bind shows the liked state without a
                    // refetch; e.g. a like_num of 7 becomes 8, and "8" is shown in likeNum.
                    item.like_num += 1
                    item.like_status = 1
                    likeNum.text = item.like_num.toString()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.error("点赞失败！")
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error("点赞失败！")

            }
        })
    }


    /**
     * 时间
     * */
    fun count(time: Long, holder: Handler) {
        // Ticks every 1000 ms for time milliseconds; each call replaces start without cancelling
        // the timer it held before.
        start = object : CountDownTimer(time, 1000) {
            override fun onTick(l: Long) {
                //剩余时间换算成天数
                val day = (l / (1000 * 60 * 60 * 24))
                //剩余时间换算成小时数
                val hour = (l - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
                //剩余时间换算成分钟数
                val minute = (l - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60)
                //剩余时间换算成秒数
                val second = (l - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000

                // Example: l = 90061000 gives day 1, hour 1, minute 1, second 1, shown as
                // "1天1时1分1秒"; zero leading units are dropped, so 61000 shows "1分1秒", but inner
                // zeros stay, as in "1时0分5秒"; under one second the text is "0".
                val dayString: String
                dayString = when {
                    day > 0 -> day.toString() + "天" + hour + "时" + minute + "分" + second + "秒"
                    hour > 0 -> hour.toString() + "时" + minute + "分" + second + "秒"
                    minute > 0 -> minute.toString() + "分" + second + "秒"
                    second > 0 -> second.toString() + "秒"
                    else -> "0"
                }

                // The formatted text travels as Message.obj with the default what value, so the
                // handler must read obj as a String.
                val message = holder.obtainMessage()
                message.obj = dayString
                message.sendToTarget()//把消息发送到目标对象
            }

            // Nothing is sent when the timer finishes, so the handler only ever receives tick
            // text.
            override fun onFinish() { //倒计时结束
            }
        }.start()


    }

    /**
     * 清除定时
     * */
    fun StopStart() {
        // Cancels only the timer from the most recent count call.
        start.cancel()
    }

}
