package com.sybelix.kldao.network

/**
 * Answer of RequestManager.asyncUpLoad, called on the main thread.
 */
interface OnAsyncUpLoadListener {

    /**
     * url is the address the server gives back for the uploaded file.
     */
    fun onSuccess(url: String)

    /**
     * 上传失败
     */
    fun onFile()
}
