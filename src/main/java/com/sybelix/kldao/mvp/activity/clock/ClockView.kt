/*
 * Callbacks ClockPresenter uses for an upload result or an error message.
 */
package com.sybelix.kldao.mvp.activity.clock

interface ClockView {
    fun dakaOk(data: String)
    fun httpFile(msg: String)
}
