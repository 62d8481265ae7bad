/*
 * Builds a signed JSON request from activity form fields, posts it through OpickLoader and reports
 * the result to the attached PutActivityView through httpOk, or through httpNO with a message. It
 * also reads a media duration from a URI with MediaMetadataRetriever, separately from the request
 * path.
 */
package com.sybelix.kldao.mvp.activity.putactivity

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

class PutActivityPresenter(var activity: RxAppCompatActivity) : BasePresenter<PutActivityView>() {

    var mutableList :MutableList<String> =  mutableListOf()

    /**
     * The common fields (sign, timeStamp, nonceStr, platform, version, token) come first, then the
     * caller's values; token falls back to an empty string when none is stored.
     */
    fun httpPut(activity_id: Int, content: String, type_id: Int, multi: String, city_name: String) {
        try {
            val jObject = JSONObject()
            jObject.put("sign", AESUtils.md5())
            jObject.put("timeStamp", AESUtils.getTime())
            jObject.put("nonceStr", AESUtils.getPow())
            jObject.put("platform", 2)
            jObject.put("version", AESUtils.getAppVersionName(activity))
            jObject.put("token", SharedUtil.get().getString("token", ""))
            jObject.put("type_id", type_id)
            jObject.put("activity_id", activity_id)
            jObject.put("content", content)
            jObject.put("multi", multi)
            jObject.put("city_name", city_name)

            OpickLoader.onHeadPost(activity, RequestURL.putActivity, jObject, object : DefaultObserver() {
                override fun onSuccess(baseBean: BaseBean) {
                    try {
                        // Because of the safe call, the result is dropped when no view is
                        // attached.
                        mView?.httpOk()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(baseBean: BaseBean) {
                    try {
                        // The message shown is the msg key read from the bean's string form,
                        // parsed as JSON.
                        val jObject = JSONObject(baseBean.toString())
                        mView?.httpNO(jObject.getString("msg"))
                    } finally {
                    }

                }

                override fun onException(error: Int, errorMeg: String) {
                    // The message passes straight through, and the numeric error code is not used.
                    mView?.httpNO(errorMeg)
                }
            })
        } finally {
        }

    }


    /**
     * 获取视频时长
     */
    fun getPlayTime(mUri: String?): Long {
        val METADATA_KEY_DURATION = 9
        val mmr = MediaMetadataRetriever()
        try {
            if (mUri != null) {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                // Without a URI no source is set, so extraction throws and the method returns 0.
                mmr.setDataSource(mUri, headers)
            }
            val duration = mmr.extractMetadata(METADATA_KEY_DURATION)
            // A null or non-numeric metadata value throws here and is caught, so the method
            // returns 0.
            return duration.toLong()
        } catch (ex: Exception) {

        } catch (ex: Throwable) {

        } finally {
            // The finally block runs after the return above and after the catch paths, so the
            // retriever is released either way.
            mmr.release()
        }
        return 0
    }
}
