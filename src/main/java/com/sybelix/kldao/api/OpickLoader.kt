/*
 * Lazily creates one OpickService from RetrofitServiceManager and offers shortcut calls that build
 * the request body, pick the service method and subscribe a DefaultObserver. Each call is tied to
 * an activity or fragment lifecycle and runs off the main thread. Results are observed on the main
 * thread, so observer callbacks can touch views. The class itself also reacts to popup dismissal
 * by opening the login screen from the last resumed activity, as recorded by AppManager.
 */
package com.sybelix.kldao.api

import android.content.Intent
import com.google.gson.Gson
import com.sybelix.kldao.dialog.IPopupDismiss
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.utils.tools.AppManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class OpickLoader : IPopupDismiss {

    companion object {
        private var mServic: OpickService? = null
        private var mLoader: OpickLoader? = null
        /**
         * One shared Gson, exposed to Java under the getter name gsonInstance so it does not clash
         * with getGson.
         */
        @get:JvmName("gsonInstance") val gson: Gson = Gson()

        fun getLoader(): OpickLoader {
            if (mLoader == null) mLoader = OpickLoader()
            return mLoader!!
        }

        /**
         * Checks for null again inside the lock so two threads racing past the first check create
         * the service only once.
         */
        fun getService(): OpickService {
            if (mServic == null) {
                synchronized(OpickLoader::class.java) {
                    if (mServic == null)
                        mServic = RetrofitServiceManager.instance
                            .create(OpickService::class.java!!)
                }
            }
            return mServic!!
        }

        /**
         * After this, the next getLoader and getService calls build fresh instances.
         */
        fun clearLoader() {
            mServic = null
            mLoader = null
        }

        fun getGson(): Gson {
            return gson
        }

        private fun setSubscribe(
            activity: RxAppCompatActivity,
            observable: Observable<BaseBean>,
            observer: DefaultObserver
        ) {
            // bindToLifecycle disposes the subscription when the matching lifecycle event arrives,
            // so the observer is not called after the activity is gone.
            observable.compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        }

        private fun setSubscribe(
            fragment: RxFragment,
            observable: Observable<BaseBean>,
            observer: DefaultObserver
        ) {
            observable.compose(fragment.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        }

        fun onHeadPost(
            fragment: RxFragment,
            url: String,
            json: JSONObject?,
            observer: DefaultObserver
        ) {
            // A null json still turns into the text "null" through Kotlin's nullable toString, so
            // that is what is sent.
            val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            setSubscribe(fragment, getService().onHeadPost("application/json", url, requestBody), observer)
        }

        fun onHeadPost(
            activity: RxAppCompatActivity,
            url: String, json: JSONObject?,
            observer: DefaultObserver
        ) {
            val requestBody =
                json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            setSubscribe(
                activity,
                getService().onHeadPost("application/json", url, requestBody), observer
            )
        }

        /**
         * Same as the JSONObject form but sends param unchanged, for callers that already hold
         * JSON text.
         */
        fun onHeadPost(
            activity: RxAppCompatActivity,
            url: String,
            param: String,
            observer: DefaultObserver
        ) {
            val requestBody =
                param.toRequestBody("application/json".toMediaTypeOrNull())
            setSubscribe(
                activity,
                getService().onHeadPost("application/json", url, requestBody), observer
            )
        }

        fun onGet(activity: RxAppCompatActivity, url: String, observer: DefaultObserver) {
            setSubscribe(activity, getService().onGet(url), observer)
        }

        fun onGet(fragment: RxFragment, url: String, observer: DefaultObserver) {
            setSubscribe(fragment, getService().onGet(url), observer)
        }

        /**
         * Sends a multipart request to the avatar upload URL. One part, named param, carries the
         * JSON text; another, named file, carries the image under its own file name, typed
         * image/jpg.
         */
        fun uploadPic(
            activity: RxAppCompatActivity,
            file: File, param: JSONObject?,
            observer: DefaultObserver
        ) {

            val upEmpty =
                file.asRequestBody("image/jpg".toMediaTypeOrNull())
            val params =
                param.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData(
                "file",
                file.name,
                upEmpty
            )

            setSubscribe(
                activity,
                getService().uploadPic(RequestURL.uploadAvatar, params, body),
                observer
            )
        }

    }

    /**
     * Only label 1 leads anywhere; the login screen starts from the last resumed activity, and
     * nothing happens when none is recorded.
     */
    override fun onDismiss(label: Int) {
        if (label == 1) {
            if (AppManager.get().lastActivity != null) {
                val intent =
                    Intent(AppManager.get().lastActivity, LoginAct::class.java)
                AppManager.get().lastActivity!!.startActivity(intent)
            }
        }
    }
    fun loginOut(baseBean: BaseBean): Boolean {
        return false
    }


}
