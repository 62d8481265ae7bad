/*
 * Callbacks the presenter uses for feedback submission success or failure.
 */
package com.sybelix.kldao.mvp.activity.opinion

interface OpinionView{
  fun httpOk()
  fun httpNO(msg:String)
}
