/*
 * Turns the results of requests into three callbacks for subclasses. Replies whose code means
 * success go to onSuccess and any other code goes to onFail. When the stream fails, onException
 * receives one of the private error numbers and a short message. Replies are first offered to
 * OpickLoader.loginOut and are only dispatched when it returns false.
 */
package com.sybelix.kldao.api

import android.text.TextUtils
import com.google.gson.JsonParseException
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.sybelix.kldao.utils.tools.MyLogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException

abstract class DefaultObserver : Observer<BaseBean> {

    private val PARSE_ERROR = 1
    private val BAD_NETWORK = 2
    private val CONNECT_ERROR = 3
    private val CONNECT_TIMEOUT = 4
    private val UNKNOWN_ERROR = 5

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(baseBean: BaseBean) {
        if (!OpickLoader.getLoader().loginOut(baseBean)) {
            if (baseBean.succeed()) {
                onSuccess(baseBean)
            } else {
                onFail(baseBean)
            }
        }
    }

    override fun onError(e: Throwable) {
        if (!TextUtils.isEmpty(e.message))
            MyLogUtils.e("Retrofit", e.message!!)
        // Checked in this order, so the first matching type picks the code; a
        // SocketTimeoutException is an InterruptedIOException and lands on CONNECT_TIMEOUT.
        if (e is HttpException) {
            onException(BAD_NETWORK, "请求失败")
        } else if (e is ConnectException
            || e is UnknownHostException
        ) {
            onException(CONNECT_ERROR, "连接失败")
        } else if (e is InterruptedIOException) {
            onException(CONNECT_TIMEOUT, "连接超时")
        } else if (e is JsonParseException
            || e is JSONException
            || e is ParseException
        ) {
            onException(PARSE_ERROR, "解析失败")
        } else {
            onException(UNKNOWN_ERROR, "未知错误")
        }
        (e as java.lang.Throwable).printStackTrace()
    }

    /**
     * Nothing to do, since every result is delivered through onNext or onError.
     */
    override fun onComplete() {

    }

    abstract fun onSuccess(baseBean: BaseBean)

    abstract fun onFail(baseBean: BaseBean)

    abstract fun onException(error: Int, errorMeg: String)


}
