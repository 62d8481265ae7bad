/*
 * Result callbacks from PutActivityPresenter: success, or failure with a message to show.
 */
package com.sybelix.kldao.mvp.activity.putactivity

interface PutActivityView  {
    fun httpOk()
    fun httpNO(msg:String)
}
