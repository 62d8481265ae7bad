/*
 * Uploads a clock record and offers two helpers for the clock screen: reading a media URI's
 * duration and filling a list of minute choices. shangchuan posts the signed common fields plus
 * type, url, time and an optional activity id, then reports to ClockView through dakaOk with the
 * returned data as JSON text, or through httpFile with a message. getPlayTime and addList touch no
 * shared state.
 */
package com.sybelix.kldao.mvp.activity.clock

import android.media.MediaMetadataRetriever

import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BasePresenter
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.json.JSONObject

class ClockPresenter(var activity: RxAppCompatActivity) : BasePresenter<ClockView>() {

    fun shangchuan(type_id: Int, url: String, time: String, activity_id: Int? = 0) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", if (activity != null) AESUtils.getAppVersionName(activity!!) else null)
        jsonObject.put("token", SharedUtil.get().getString("token", ""))
        jsonObject.put("type_id", type_id)
        jsonObject.put("url", url)
        jsonObject.put("time", time)
        // The default 0 leaves activity_id out; any other value is sent, e.g. 7 gives
        // "activity_id": 7. A null also passes, but put with null removes the key, so it is absent
        // too.
        if (activity_id==null || activity_id!=0){
            jsonObject.put("activity_id", activity_id)
        }
        OpickLoader.onHeadPost(activity, RequestURL.shangchuan, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                    // Data must serialize to a JSON object; the view gets it back as compact JSON
                    // text.
                    val data = JSONObject(OpickLoader.gson.toJson(baseBean.data))
                    mView?.dakaOk(data.toString())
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
     * Returns the duration in milliseconds as given by METADATA_KEY_DURATION, or 0 when it cannot
     * be read.
     */
    fun getPlayTime(mUri: String?): Long {
        val retriever = MediaMetadataRetriever()
        try {
            // With a null URI no source is set; any throwable from extraction, or from parseLong
            // on a missing value, is caught and yields 0.
            if (mUri != null) {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                retriever.setDataSource(mUri, headers)
            }
            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return java.lang.Long.parseLong(time)
        } catch (ex: Throwable) {
            // duration could not be read; fall through to 0
        } finally {
            // Runs on every path, including the return inside try, so the retriever is always
            // released.
            retriever.release()
        }
        return 0
    }

    /**
     * Appends six labels, 10 to 60 minutes in steps of 10, to the given list and returns that same
     * list; a second call repeats them.
     */
    fun addList(times: MutableList<String>): MutableList<String> {
        times.add("10分钟")
        times.add("20分钟")
        times.add("30分钟")
        times.add("40分钟")
        times.add("50分钟")
        times.add("60分钟")
        return times

    }
}
