/*
 * Callbacks the presenter uses to deliver a points page or an error message.
 */
package com.sybelix.kldao.mvp.activity.jifen

import com.sybelix.kldao.bean.ShiGuangBiData

interface ShiGuangBiView {
    fun httpFile(msg: String)
    //请求时光币
    fun getSGB(shiguangbi: ShiGuangBiData)

}
