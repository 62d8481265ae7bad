package com.sybelix.kldao.mvp.baby.addchangyong

/**
 * Callbacks: httpOk gets a success message, httpFile gets failure text.
 */
interface AddChangYongView {

    /**
     * 接口成功
     */
    fun httpOk(msg: String)

    /**
     * 错误
     */
    fun httpFile(msg: String)
}
