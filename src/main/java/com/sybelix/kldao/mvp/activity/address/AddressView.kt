/*
 * Callbacks the address presenter uses to report loads, deletes and errors.
 */
package com.sybelix.kldao.mvp.activity.address

import org.json.JSONException

interface AddressView{
        fun httpFile(msg:String)
        @Throws(JSONException::class)
        fun dakaOk(data: String)
        fun deletOk()
    }
