/*
 * Lists the callbacks TeamSetingPresenter calls on its view, one per request outcome, with httpNO
 * shared by all failures.
 */
package com.sybelix.kldao.mvp.activity.teamseting

import com.sybelix.kldao.bean.Citys
import com.sybelix.kldao.bean.Countys
import com.sybelix.kldao.bean.Provincess

import org.json.JSONException

interface TeamSetingView {
    fun provinceOK(provincess: MutableList<Provincess>)
    fun cityOK(provincess: MutableList<Citys>)
    fun countyOK(provincess: MutableList<Countys>)
    fun httpNO(msg: String)
    fun comintOK()
    /**
     * A JSONException thrown here is caught by the presenter's try block and only printed.
     */
    @Throws(JSONException::class)
    fun dakaOk(data: String)
}
