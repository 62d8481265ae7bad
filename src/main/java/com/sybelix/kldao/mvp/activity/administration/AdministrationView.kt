/*
 * Callbacks the presenter uses to deliver the summary JSON or an error message.
 */
package com.sybelix.kldao.mvp.activity.administration

import org.json.JSONException

interface AdministrationView {
    fun httpFile(msg: String)
    @Throws(JSONException::class)
    fun dakaOk(data: String)
}
