/*
 * Callbacks RankingPresenter uses: httpOk once state is filled, httpFile with an error message.
 */
package com.sybelix.kldao.mvp.activity.ranking

interface RankingView  {
    fun httpOk()
    fun httpFile(msg:String)
}
