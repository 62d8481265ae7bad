// Stand-in for UpdateAppUtils (not served by any registry here): the update dialog and the apk download.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * `init` remembers the application and follows which activity is in front; `update()` shows
 * there a dialog with the title and content. "更新" downloads the apk from [apkUrl] on a
 * background thread into the configured save path, reporting to the download listener on the
 * main thread, and then opens the installer through the app's `<package>.fileprovider`.
 */
object UpdateAppUtils {

    private lateinit var context: Context
    private var currentActivity: Activity? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private var apkUrl = ""
    private var updateTitle = ""
    private var updateContent = ""
    private var updateConfig = UpdateConfig()
    private var downloadListener: UpdateDownloadListener? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        (this.context as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
    }

    @JvmStatic
    fun getInstance(): UpdateAppUtils = this

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: String): UpdateAppUtils {
        updateTitle = title
        return this
    }

    fun updateContent(content: String): UpdateAppUtils {
        updateContent = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        updateConfig = config
        return this
    }

    /**
     * The UI config is ignored in this stub, so the dialog is always a plain AlertDialog with
     * fixed button texts, whereas the UpdateAppUtils library uses UiConfig to style its update
     * dialog.
     */
    fun uiConfig(config: UiConfig): UpdateAppUtils = this

    fun setUpdateDownloadListener(listener: UpdateDownloadListener?): UpdateAppUtils {
        downloadListener = listener
        return this
    }

    fun update() {
        val activity = currentActivity ?: return
        val config = updateConfig
        val url = apkUrl
        val file = apkFile(config)
        val listener = downloadListener
        val builder = AlertDialog.Builder(activity)
            .setTitle(updateTitle)
            .setMessage(updateContent)
            .setCancelable(!config.force)
            .setPositiveButton("更新", null)
        if (!config.force) builder.setNegativeButton("取消", null)
        val dialog = builder.show()
        val keepOpen = config.force || config.alwaysShowDownLoadDialog
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            if (keepOpen) button.isEnabled = false else dialog.dismiss()
            download(url, file, object : UpdateDownloadListener {
                override fun onStart() {
                    listener?.onStart()
                }

                override fun onDownload(progress: Int) {
                    if (keepOpen) button.text = "下载中 $progress%"
                    listener?.onDownload(progress)
                }

                override fun onFinish() {
                    if (keepOpen) {
                        button.text = "安装"
                        button.isEnabled = true
                        button.setOnClickListener { install(file) }
                    }
                    listener?.onFinish()
                    install(file)
                }

                override fun onError(e: Throwable) {
                    if (keepOpen) {
                        button.text = "更新"
                        button.isEnabled = true
                    }
                    listener?.onError(e)
                }
            })
        }
    }

    private fun apkFile(config: UpdateConfig): File {
        val name = if (config.apkSaveName.endsWith(".apk")) config.apkSaveName else config.apkSaveName + ".apk"
        return File(config.apkSavePath, name)
    }

    private fun download(url: String, file: File, listener: UpdateDownloadListener) {
        listener.onStart()
        Thread {
            try {
                file.parentFile?.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IOException("HTTP " + connection.responseCode + " for " + url)
                    }
                    val total = connection.contentLengthLong
                    var done = 0L
                    var lastProgress = -1
                    connection.inputStream.use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    mainHandler.post { listener.onDownload(progress) }
                                }
                            }
                        }
                    }
                    if (lastProgress != 100) mainHandler.post { listener.onDownload(100) }
                } finally {
                    connection.disconnect()
                }
                mainHandler.post { listener.onFinish() }
            } catch (e: Exception) {
                file.delete()
                mainHandler.post { listener.onError(e) }
            }
        }.start()
    }

    private fun install(file: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
