/*
 * Lazily builds one shared Retrofit, configured with OkHttp timeouts, retry, interceptors, an
 * RxJava2 call adapter, and Gson and scalar converters. create turns service interfaces into
 * clients of it. The base URL and showLog are read only at construction, so clearInstance must
 * come before any change to them can take effect.
 */
package com.sybelix.kldao.api

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.sybelix.kldao.utils.tools.SharedUtil
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitServiceManager private constructor() {
    private val mRetrofit: Retrofit

    fun <T> create(service: Class<T>): T = mRetrofit.create(service)

    /**
     * 网络拦截器，原样转发请求
     */
    inner class HttpCommonInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            val request = originalRequest.newBuilder().build()
            return chain.proceed(request)
        }
    }

    companion object {
        /**
         * 设置超时时间
         */
        private const val DEFAULT_NETWORK_TIME_OUT = 10
        private const val DEFAULT_READ_TIME_OUT = 10
        private const val DEFAULT_WRITE_TIME_OUT = 10
        /**
         * Null until the first read of instance and again after clearInstance. The next read then
         * builds a fresh Retrofit.
         */
        private var INSTANCE: RetrofitServiceManager? = null
        val instance: RetrofitServiceManager
            get() {
                return INSTANCE ?: synchronized(RetrofitServiceManager::class.java) {
                    INSTANCE ?: RetrofitServiceManager().also { INSTANCE = it }
                }
            }

        fun clearInstance() {
            INSTANCE = null
        }
    }

    /**
     * 处理http请求
     */
    init {
        val builder = OkHttpClient.Builder()
        /**
         * 设置超时时间
         */
        builder.connectTimeout(DEFAULT_NETWORK_TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_WRITE_TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
        /**
         * 错误重连
         */
        builder.retryOnConnectionFailure(true)
        /**
         * 拦截器
         */
        if (SharedUtil.get().getBoolean("showLog", true)) {
            // A missing showLog key counts as true, so ParamsInterceptor is added unless the flag
            // was stored as false.
            builder.addInterceptor(ParamsInterceptor())
        }
        // As a network interceptor it runs after the application interceptors, once for each
        // request sent on the wire, including redirects and retries.
        builder.addNetworkInterceptor(HttpCommonInterceptor())
        // Retrofit rejects a base URL whose path does not end in "/". A kldao.baseUrl value
        // without it makes construction fail here.
        mRetrofit = Retrofit.Builder()
            .client(builder.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(RequestURL.baseUrl)
            .build()
    }
}
