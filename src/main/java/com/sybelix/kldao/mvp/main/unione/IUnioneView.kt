/*
 * View contract a presenter calls back with a dynamic list, string results, a failure message, a
 * JSON object that may throw JSONException, and a completion signal.
 */
package com.sybelix.kldao.mvp.main.unione

import com.sybelix.kldao.bean.DynamicList

import org.json.JSONException
import org.json.JSONObject

interface IUnioneView {
    fun setDynamic(dynamicList: MutableList<DynamicList>)
    fun flowwerOk(type:String)
    fun httpFile(file: String)
    @Throws(JSONException::class)
    fun httpDKok(json: JSONObject)
    fun juBaoOk()
}
