/*
 * Contract the date selection screen implements for showing error messages.
 */
package com.sybelix.kldao.mvp.baby.selecttime

interface SelectTimeView {
    /**
     * 通用错误提示
     */
    fun httpFile(msg: String)
}
