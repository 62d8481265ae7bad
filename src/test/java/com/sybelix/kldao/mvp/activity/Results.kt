package com.sybelix.kldao.mvp.activity

import okhttp3.MediaType.Companion.toMediaType

/** Posts a JSON request to the stub server as the app would and answers the envelope's "data" as JSON text. */
fun post(baseUrl: String, path: String, body: org.json.JSONObject): String {
    val request = okhttp3.Request.Builder().url(baseUrl + path)
        .post(okhttp3.RequestBody.create("application/json".toMediaType(), body.toString())).build()
    okhttp3.OkHttpClient().newCall(request).execute().use { return org.json.JSONObject(it.body!!.string()).get("data").toString() }
}
