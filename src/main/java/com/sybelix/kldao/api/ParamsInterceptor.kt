/*
 * Logs each HTTP exchange: the decoded request line, the body of POST requests, the response text
 * and the time the call took. It then passes the response on. A separate helper decodes
 * URL-encoded text that may hold stray percent or plus signs.
 */
package com.sybelix.kldao.api

import com.sybelix.kldao.utils.tools.MyLogUtils
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.Charset
import kotlin.text.Regex
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class ParamsInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val startTime = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime
        val mediaType = response.body!!.contentType()
        // string() consumes the body, so the response is rebuilt below with this same text and
        // media type for later readers.
        val content = response.body!!.string()

        MyLogUtils.d("Response", "\n")
        MyLogUtils.d("Response", "----------请求开始----------------")
        MyLogUtils.d("Response", "| " + URLDecoder.decode(request.toString(), "UTF-8"))

        if ("POST" == request.method) {
            val buffer = Buffer()
            try {
                if (request.body != null)
                    request.body!!.writeTo(buffer)
                val charset = request.body?.contentType()?.charset() ?: Charset.forName("UTF-8")
                val params = buffer.readString(charset)
                MyLogUtils.d("Response", "| RequestParams: $params")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        MyLogUtils.d("Response", "| Response:$content")
        MyLogUtils.d("Response", "----------请求结束，用时:$duration----------")
        return response.newBuilder()
            .body(ResponseBody.create(mediaType, content))
            .build()
    }

    /**
     * Escapes each % not followed by two hex digits and each +, so decoding neither fails nor
     * turns + into a space. For example, "50%+a" becomes "50%25%2Ba" and decodes back to "50%+a".
     * On an exception the partly escaped string is returned.
     */
    fun replacer(str:String):String{
        var decode = str
        try {
            // 转义非法字符
            val regEx = "%(?![0-9a-fA-F]{2})"
            decode=decode.replace(Regex(regEx),"%25")
            decode =decode.replace(Regex("\\+"),"%2B")
            decode = URLDecoder.decode(decode, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return decode
    }
}
