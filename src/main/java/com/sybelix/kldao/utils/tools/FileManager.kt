package com.sybelix.kldao.utils.tools

import android.app.Activity
import android.database.Cursor
import android.net.Uri
import com.sybelix.kldao.MyApplication
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Date

/**
 * App folders and file helpers. Every folder lives under the app's external files dir, or its
 * internal files dir when no external storage is mounted, so no storage permission is needed and
 * the FileProvider paths "external-files-path ." and "files-path ." cover all of them.
 */
object FileManager {

    private const val TEMPORARY = "temporary"
    private const val MEDIA = "media"
    private const val DOWNLOAD = "download"

    private fun baseDir(): File {
        val app = MyApplication.instance
        return app.getExternalFilesDir(null) ?: app.filesDir
    }

    private fun dir(name: String): File {
        val dir = File(baseDir(), name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 临时文件夹: camera shots and crop results.
     */
    fun getTemporaryFile(): String {
        return dir(TEMPORARY).path
    }

    /**
     * The file name in the folder dir, which is created when missing.
     */
    fun getFile(dir: String, name: String): File {
        val folder = File(dir)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return File(folder, name)
    }

    fun getFilePath(dir: String, name: String): String {
        return getFile(dir, name).path
    }

    /**
     * The file path in [column] of the cursor's first row, or null with no row, no such column or
     * no path in it. The cursor is closed.
     */
    fun getFilePath(cursor: Cursor, column: String): String? {
        cursor.use {
            if (!it.moveToFirst()) return null
            val columnIndex = it.getColumnIndex(column)
            return if (columnIndex < 0) null else it.getString(columnIndex)
        }
    }

    /**
     * 缓存文件夹: compressed videos. This is what "清除缓存" measures and empties.
     */
    fun myPath(): String {
        return dir(MEDIA).path
    }

    /**
     * 下载文件夹: the downloaded update apk.
     */
    fun getDownloadFile(): File {
        return dir(DOWNLOAD)
    }

    /**
     * Starts cropping the image at path with the given aspect ratio; the activity gets the result
     * under requestCode. Returns the path the cropped image will be written to. freeStyle is
     * accepted for the callers but the crop keeps the given ratio.
     */
    fun startUCrop(
        activity: Activity?,
        path: String,
        requestCode: Int,
        aspectRatioX: Float,
        aspectRatioY: Float,
        freeStyle: Boolean
    ): String {
        val destination = getFile(getTemporaryFile(), "crop_" + System.currentTimeMillis() + ".jpg")
        if (activity != null) {
            UCrop.of(Uri.fromFile(File(path)), Uri.fromFile(destination))
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .start(activity, requestCode)
        }
        return destination.path
    }

    /**
     * The file's last change as a date (yyyy-MM-dd), the form the time pickers use.
     */
    fun getFileLastModifiedTime(file: File): String {
        return DateUtils.getDate(Date(file.lastModified()), DateUtils.PATTERN_YMD)
    }

    /**
     * Size in bytes of a file, or of everything inside a folder.
     */
    fun getFileSize(file: File): Long {
        if (!file.exists()) {
            return 0
        }
        if (file.isFile) {
            return file.length()
        }
        var size = 0L
        file.listFiles()?.forEach { size += getFileSize(it) }
        return size
    }

    /**
     * A byte count as text, e.g. "0.00KB", "12.50KB", "3.20MB".
     */
    fun bytes2kb(bytes: Long): String {
        val kb = bytes / 1024.0
        if (kb < 1024) {
            return String.format("%.2fKB", kb)
        }
        val mb = kb / 1024.0
        if (mb < 1024) {
            return String.format("%.2fMB", mb)
        }
        return String.format("%.2fGB", mb / 1024.0)
    }

    /**
     * Deletes a file, or everything inside a folder (the folder itself stays).
     */
    fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    deleteFile(it)
                }
                it.delete()
            }
        } else if (file.exists()) {
            file.delete()
        }
    }
}
