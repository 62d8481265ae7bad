/*
 * Decides whether a path names a video, first by its lowercased extension against a fixed list and
 * then by the JDK's name-based MIME guess starting with "video/".
 */
package com.sybelix.kldao.utils.tools

import java.net.URLConnection

/**
 * Media type of a file, judged by its name.
 */
object MediaFile {

    private val VIDEO_EXTENSIONS = listOf(
        "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "webm", "mov", "avi", "flv", "wmv", "ts", "mpg", "mpeg"
    )

    fun isVideoFileType(path: String): Boolean {
        // Takes everything after the last dot, so "a.b/c" gives "b/c", which matches no listed
        // extension.
        val extension = path.substringAfterLast('.', "").lowercase()
        if (extension in VIDEO_EXTENSIONS) {
            return true
        }
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video/")
    }
}
