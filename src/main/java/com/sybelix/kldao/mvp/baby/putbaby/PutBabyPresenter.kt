/*
 * Posts a new entry for a baby to the server and reads the play length of a media URI. babyPut
 * builds the same shared request fields as the edit presenter, sends content as title and
 * city_name as location, and reports through PutBabyView's httpOk or httpNO. getPlayTime runs
 * synchronously and does not touch the view. It opens a MediaMetadataRetriever that is released on
 * every path it returns through.
 */
package com.sybelix.kldao.mvp.baby.putbaby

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

class PutBabyPresenter(var activity: RxAppCompatActivity) : BasePresenter<PutBabyView>() {

    var mutableList: MutableList<String> = mutableListOf()

    /**
     * type_id, multi and date are forwarded unchanged. Failures, whether from the server message
     * or from the loader, both go to httpNO.
     */
    fun babyPut(baby_id: Int,content: String,type_id: Int,multi: String,city_name: String,date: String) {
        val jsonObject = JSONObject()
        jsonObject.put("sign", AESUtils.md5())
        jsonObject.put("timeStamp", AESUtils.time)
        jsonObject.put("nonceStr", AESUtils.pow)
        jsonObject.put("platform", 2)
        jsonObject.put("version", AESUtils.getAppVersionName(activity))
        jsonObject.put("token", SharedUtil.get().getString("token",""))
        jsonObject.put("type_id", type_id)
        jsonObject.put("baby_id", baby_id)
        jsonObject.put("title", content)
        jsonObject.put("multi", multi)
        jsonObject.put("location", city_name)
        jsonObject.put("date", date)
        OpickLoader.onHeadPost(activity, RequestURL.babyPut, jsonObject, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                try {
                  mView?.httpOk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(baseBean: BaseBean) {
                // The msg field of the failed response becomes the text passed to httpNO.
                val json = JSONObject(baseBean.toString())
                val msg = json.getString("msg")
                mView?.httpNO(msg)
            }

            override fun onException(error: Int, errorMeg: String) {
                mView?.httpNO(errorMeg)
            }
        })
    }



    /**
     * Returns the duration parsed as a Long, or 0 whenever reading or parsing it throws.
     */
    fun getPlayTime(mUri: String?): Long {
        var ylength: Long = 0
        val retr: MediaMetadataRetriever = MediaMetadataRetriever()
        try {
            if (mUri != null) {
                // A fixed browser User-Agent header goes with the request made for the URI.
                var headers: HashMap<String?, String?>? =
                    HashMap()
                headers?.put(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                );
                retr.setDataSource(mUri, headers);
            }
            val duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) //这里获取的是毫秒信息
            // If this parse throws, the Exception catch below leaves ylength at 0, and execution
            // continues to the release at the end.
            ylength = duration.toLong()
        } catch (ex: Exception) {
        } catch (th: Throwable) {

            // Throwables that are not Exceptions release the retriever here and return 0 directly,
            // skipping the final release.
            retr.release()

            return 0
        }
        retr.release()
        return ylength
    }

}
