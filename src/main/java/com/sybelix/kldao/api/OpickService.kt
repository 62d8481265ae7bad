/*
 * Declares the Retrofit endpoints; each takes its URL at call time through @Url and returns an
 * Observable of BaseBean, so DefaultObserver can consume any of them.
 */
package com.sybelix.kldao.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface OpickService {
    @POST
    fun onHeadPost(
        @Header("content-type") contentType: String,
        @Url url: String, @Body requestBody: RequestBody
    ): Observable<BaseBean>

    @POST
    fun onPost(
        @Url url: String, @Body requestBody: RequestBody
    ): Observable<BaseBean>

    @GET
    fun onGet(
        @Url url: String
    ): Observable<BaseBean>


    @Multipart
    @POST
    fun uploadPic(
        @Url url: String, @Part("param") value: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<BaseBean>

}
