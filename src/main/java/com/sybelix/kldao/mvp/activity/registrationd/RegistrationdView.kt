/*
 * Callbacks the registration presenter uses to report request results.
 */
package com.sybelix.kldao.mvp.activity.registrationd

interface RegistrationdView {  fun httpFile(msg: String)
    fun httpOk()
    fun dakaOk()
    fun wansanAddress()
}
