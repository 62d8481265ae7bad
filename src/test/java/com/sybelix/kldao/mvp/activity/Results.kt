package com.sybelix.kldao.mvp.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import com.sybelix.kldao.utils.tools.FileManager
import java.io.File
import okhttp3.MediaType.Companion.toMediaType

/** Hands the activity the result a picker or camera would give, as the system does. */
fun Activity.result(requestCode: Int, resultCode: Int = Activity.RESULT_OK, data: Intent? = null) {
    Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(this, requestCode, resultCode, data)
}

/** A real JPEG written into the app's temporary folder, where the camera writes its shots. */
fun photoFile(name: String): File {
    val file = FileManager.getFile(FileManager.getTemporaryFile(), name)
    val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file
}

/** Posts a JSON request to the stub server as the app would and answers the envelope's "data" as JSON text. */
fun post(baseUrl: String, path: String, body: org.json.JSONObject): String {
    val request = okhttp3.Request.Builder().url(baseUrl + path)
        .post(okhttp3.RequestBody.create("application/json".toMediaType(), body.toString())).build()
    okhttp3.OkHttpClient().newCall(request).execute().use { return org.json.JSONObject(it.body!!.string()).get("data").toString() }
}
