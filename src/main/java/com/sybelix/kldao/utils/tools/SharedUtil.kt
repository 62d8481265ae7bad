/*
 * Keeps one private preferences file named "kldao" behind typed get, save and remove calls, and
 * also sends web page shares through the WeChat open SDK. The companion get() builds one shared
 * instance from MyApplication.instance, so every caller reads and writes the same
 * SharedPreferences object. Every save goes through apply(), which writes to disk in the
 * background, while reads through this object see the new value at once.
 */
package com.sybelix.kldao.utils.tools

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap

import com.sybelix.kldao.MyApplication
import com.sybelix.kldao.utils.app.MyConstant
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class SharedUtil private constructor(c: Context) {
    private val preferences: SharedPreferences = c.getSharedPreferences("kldao", Context.MODE_PRIVATE)

    /**
     * An absent key reads as the empty string, so a stored "" cannot be told apart from no value.
     */
    fun getString(key: String): String {
        return preferences.getString(key, "")!!
    }

    fun getString(key: String, defValue: String): String {
        return preferences.getString(key, defValue)!!
    }

    fun saveString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * An absent key reads as 0 here, false in getBoolean, 0L in getLong and 0f in getFloat. A
     * stored zero then looks the same as a missing entry, so use the defValue overloads where they
     * exist when the difference matters.
     */
    fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun saveInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun saveBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String): Long {
        return preferences.getLong(key, 0)
    }

    /**
     * value must be non-null, because the !! throws NullPointerException before anything is
     * written.
     */
    fun saveLong(key: String, value: Long?) {
        val editor = preferences.edit()
        editor.putLong(key, value!!).apply()
    }

    fun getFloat(key: String): Float {
        return preferences.getFloat(key, 0f)
    }

    fun saveFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * A type of 0 sends to a single chat session, and any other value posts to the timeline. The
     * page link, title, description and thumbnail bitmap are wrapped into one request.
     */
    fun shareWeb(
        context: Context,
        webUrl: String,
        title: String,
        content: String,
        bitmap: Bitmap,
        type: Int
    ) {
        // The SDK client in MyConstant.wxapi is created from this context on the first share and
        // reused after that.
        if (MyConstant.wxapi == null) {
            MyConstant.wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content
        msg.setThumbImage(bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        if (type == 0) {//分享到好友
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {//分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // The request is sent without waiting, and this method reports nothing about whether it
        // was delivered.
        if (MyConstant.wxapi != null) {
            MyConstant.wxapi!!.sendReq(req)
        }
    }

    companion object {
        private var sharedUtil: SharedUtil? = null

        /**
         * Creates the instance from the application context on the first call.
         * MyApplication.instance must already be set by then.
         */
        fun get(): SharedUtil {
            if (sharedUtil == null) {
                sharedUtil =
                    SharedUtil(MyApplication.instance)
            }
            return sharedUtil!!
        }
    }
}
