// Plain stand-in for VideoCompressor (not served by any registry here; no transcoding): copies the video instead of compressing it.
package com.vincent.videocompressor

import android.os.Handler
import android.os.Looper
import java.io.File

object VideoCompress {

    /** Called on the main thread; [onProgress] gets percent values 0-100. */
    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Copies [srcPath] to [destPath] on a background thread, reporting start, progress and then success or failure. */
    @JvmStatic
    fun compressVideoMedium(srcPath: String, destPath: String, listener: CompressListener) {
        mainHandler.post { listener.onStart() }
        Thread {
            try {
                val source = File(srcPath)
                val total = source.length()
                var done = 0L
                var lastPercent = -1
                File(destPath).parentFile?.mkdirs()
                source.inputStream().use { input ->
                    File(destPath).outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val percent = if (total > 0) (done * 100 / total).toInt() else 100
                            if (percent != lastPercent) {
                                lastPercent = percent
                                mainHandler.post { listener.onProgress(percent.toFloat()) }
                            }
                        }
                    }
                }
                mainHandler.post { listener.onSuccess() }
            } catch (e: Exception) {
                mainHandler.post { listener.onFail() }
            }
        }.start()
    }
}
