/*
 * Receives results from ActivityUpPresenter: parsed details and draw messages, the accumulated
 * team and dynamic lists, and a prize type that is 4 when a draw fails with code "1".
 */
package com.sybelix.kldao.mvp.activity.lineup

import com.sybelix.kldao.bean.ActivityDetails
import com.sybelix.kldao.bean.DrawMsgs
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamList

interface ActivityUpView {

    fun setDetails(details: ActivityDetails)

    fun setDynamic(drawMsgs: List<DynamicList>)

    fun setDrawMsg(drawMsgs: DrawMsgs)

    fun setTeamList(teamList: List<TeamList>)

    fun drawData(prizetype: Int)
}
