/*
 * Callbacks the presenter uses: one signals template data is ready, the other passes an error
 * message.
 */
package com.sybelix.kldao.mvp.activity.clockresult

import org.json.JSONException

interface ClockResultView {

    //---------------------------------------------------------------数据返回
    @Throws(JSONException::class)
    fun httpMoban()

    //---------------------------------------------------------------错误方法
    fun httpFile(msg:String)
}
