/*
 * Callbacks through which the sign-up presenter delivers an error message or the success JSON.
 */
package com.sybelix.kldao.mvp.activity.signinformation

import org.json.JSONException
import org.json.JSONObject

interface SignInfoView {
    fun httpFile(msg:String)
    @Throws(JSONException::class)
    fun httpSignZF(json:JSONObject)
}
