package com.sybelix.kldao.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Form uploads and image downloads made with OkHttp beside the Retrofit calls of api/. Instances
 * come only from getInstance().
 */
class RequestManager private constructor() {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    // Answers are handed to the callers on the main thread, because they touch views.
    private val mainHandler = Handler(Looper.getMainLooper())

    private var context: Context? = null

    /**
     * Keeps the application context, which asyncUpLoad needs for the app version it sends.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Multipart form POST. params are sent as text fields (null values are left out), files as
     * file parts named by their key (values that are not a File are left out). The reply is read
     * as the server's JSON envelope: code "0" goes to onResponse with the whole object, any other
     * code to onFail with the server's message.
     */
    fun requestPostByAsynWithForm1(
        url: String,
        params: Map<String, Any?>,
        files: Map<String, Any?>,
        callback: RequestClientBack
    ) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params) {
            if (value != null) {
                body.addFormDataPart(key, value.toString())
            }
        }
        for ((key, value) in files) {
            if (value is File) {
                body.addFormDataPart(key, value.name, value.asRequestBody(mediaTypeOf(value.name)))
            }
        }
        val request = Request.Builder().url(url).post(body.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFail("网络连接失败，请稍后重试") }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = readEnvelope(response)
                mainHandler.post {
                    if (json == null) {
                        callback.onFail("服务器异常，请稍后重试")
                    } else if (!isOk(json)) {
                        callback.onFail(messageOf(json))
                    } else {
                        callback.onResponse(json)
                    }
                }
            }
        })
    }

    /**
     * Uploads the (compressed) video at localPath to the upload endpoint as the part "file" named
     * fileName, with the same signed fields the form uploads send. onSuccess gets the "data" URL of
     * the reply; any failure calls onFile.
     */
    fun asyncUpLoad(fileName: String, localPath: String, listener: OnAsyncUpLoadListener) {
        val file = File(localPath)
        if (!file.isFile) {
            mainHandler.post { listener.onFile() }
            return
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("sign", AESUtils.md5())
            .addFormDataPart("timeStamp", AESUtils.time.toString())
            .addFormDataPart("nonceStr", AESUtils.pow)
            .addFormDataPart("platform", "2")
            .addFormDataPart("token", SharedUtil.get().getString("token", ""))
        context?.let { body.addFormDataPart("version", AESUtils.getAppVersionName(it)) }
        body.addFormDataPart("file", fileName, file.asRequestBody(mediaTypeOf(fileName)))
        val request = Request.Builder().url(url + "api/com/v1/upload").post(body.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { listener.onFile() }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = readEnvelope(response)
                val dataUrl = if (json != null && isOk(json) && !json.isNull("data")) {
                    json.optString("data", "")
                } else {
                    ""
                }
                mainHandler.post {
                    if (dataUrl.isEmpty()) {
                        listener.onFile()
                    } else {
                        listener.onSuccess(dataUrl)
                    }
                }
            }
        })
    }

    /**
     * Blocking download, to be called off the main thread. When the image cannot be fetched or
     * decoded an empty 1x1 bitmap is returned, so the callers' compositing still runs.
     */
    fun getBitmap(url: String): Bitmap {
        try {
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bitmap = response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                    if (bitmap != null) {
                        return bitmap
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed url throws IllegalArgumentException, a network error IOException.
            e.printStackTrace()
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * The reply body as a JSON object, or null when the status is not 2xx or the body is not JSON.
     */
    private fun readEnvelope(response: Response): JSONObject? {
        response.use {
            if (!it.isSuccessful) {
                return null
            }
            return try {
                JSONObject(it.body?.string() ?: "")
            } catch (e: Exception) {
                null
            }
        }
    }

    /** The envelope's code is "0", or it carries none. */
    private fun isOk(json: JSONObject) = !json.has("code") || json.optString("code") == "0"

    private fun messageOf(json: JSONObject): String {
        val msg = json.optString("msg", "")
        if (msg.isNotEmpty() && msg != "null") {
            return msg
        }
        val message = json.optString("message", "")
        return if (message.isNotEmpty() && message != "null") message else "上传失败"
    }

    private fun mediaTypeOf(name: String) =
        (URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream").toMediaType()

    companion object {
        private var requestManager: RequestManager? = null

        /**
         * Base of the upload addresses, ending in "/". It follows RequestURL.baseUrl.
         */
        val url: String
            get() = RequestURL.baseUrl

        @JvmStatic
        fun getInstance(): RequestManager {
            if (requestManager == null) {
                synchronized(RequestManager::class.java) {
                    if (requestManager == null) {
                        requestManager = RequestManager()
                    }
                }
            }
            return requestManager!!
        }
    }
}
