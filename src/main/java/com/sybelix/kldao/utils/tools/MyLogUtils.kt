/*
 * Thin wrapper over android.util.Log that checks the "showLog" flag from SharedUtil on every call,
 * defaulting to true, so logging stays on until that flag is stored as false. One-argument
 * overloads log under TAG, two-argument ones under the given tag, and empty tags or messages get
 * placeholder text.
 */
package com.sybelix.kldao.utils.tools

import android.util.Log

/**
 * Log统一管理类
 */
object MyLogUtils {
    /**
     * Mutable, so changing it retags every later one-argument call.
     */
    var TAG = "dqyt"

    fun v(msg: String) {
        // The flag is read on each call, so a change to it takes effect at once without a restart.
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.v(TAG, getMsg(msg))
    }

    fun d(msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.d(TAG, getMsg(msg))
    }

    fun i(msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.i(TAG, getMsg(msg))
    }

    fun w(msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.w(TAG, getMsg(msg))
    }

    fun e(msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.e(TAG, getMsg(msg))
    }

    fun v(tag: String, msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.v(getTag(tag), getMsg(msg))
    }

    fun d(tag: String, msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.d(getTag(tag), getMsg(msg))
    }

    fun i(tag: String, msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.i(getTag(tag), getMsg(msg))
    }

    fun w(tag: String, msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.w(getTag(tag), getMsg(msg))
    }

    fun e(tag: String, msg: String) {
        if (SharedUtil.get().getBoolean("showLog", true))
            Log.e(getTag(tag), getMsg(msg))
    }

    fun getMsg(msg: String): String {
        return if (StringUtil.isEmpty(msg))
            "msg=null"
        else
            msg
    }

    fun getTag(tag: String): String {
        return if (StringUtil.isEmpty(tag))
            "tag=null"
        else
            tag
    }


}
