/*
 * Callbacks that SignUpPresenter drives. A JSONException from httpSetTeam or httpSignZF is caught
 * and printed by the presenter.
 */
package com.sybelix.kldao.mvp.activity.sign

import com.sybelix.kldao.bean.SignUpData

import org.json.JSONException
import org.json.JSONObject

interface SignUpView {
    fun httpSignData(signUpData: SignUpData)
    @Throws(JSONException::class)
    fun httpSetTeam(teamDetail: JSONObject)
    fun httpFile(msg: String)
    @Throws(JSONException::class)
    fun httpSignZF(jsonObject: JSONObject)
    fun yueOk()
}
