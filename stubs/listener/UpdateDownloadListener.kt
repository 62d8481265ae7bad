// Stand-in for UpdateAppUtils (not served by any registry here): the apk download's callbacks.
package listener

/** Called on the main thread: start, progress in percent (0-100), finish, or the error that stopped it. */
interface UpdateDownloadListener {
    fun onStart()
    fun onDownload(progress: Int)
    fun onFinish()
    fun onError(e: Throwable)
}
