/*
 * httpOk means rows were appended to the presenter's lists; httpFile carries an error message.
 */
package com.sybelix.kldao.mvp.activity.teamranking

interface TeamRankingView{
    fun httpOk()
    fun httpFile(msg:String)
}
