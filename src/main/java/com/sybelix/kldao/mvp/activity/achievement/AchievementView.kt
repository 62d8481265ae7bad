/*
 * Callbacks a presenter uses to report a loaded page or failure.
 */
package com.sybelix.kldao.mvp.activity.achievement

interface AchievementView {
    fun httpOk()

    fun httpFile(msg:String)
}
