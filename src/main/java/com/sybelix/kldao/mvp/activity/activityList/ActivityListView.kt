/*
 * Callbacks the presenter uses to report load success or failure.
 */
package com.sybelix.kldao.mvp.activity.activityList

interface ActivityListView{
    fun httpOk()
    fun httpFile(msg:String)
}
