/*
 * Declares the callbacks a screen implements so a presenter can pass it draw results, activity
 * details, team and dynamic lists, and confirmations, or report a failure through httpFile.
 */
package com.sybelix.kldao.mvp.activity

import com.sybelix.kldao.bean.ActivityDetails
import com.sybelix.kldao.bean.DrawMsgs
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamList

interface ActivityView {
    fun drawData(prizetype: Int, msg: String)
    fun setDrawMsg(drawMsgs: DrawMsgs)

    /**
     * 信息详情
     */
    fun setDetails(details: ActivityDetails)

    /**
     * 团队列表
     */
    fun setTeamList(teamList: MutableList<TeamList>)

    /**
     * 动态
     */
    fun setDynamic(drawMsgs: MutableList<DynamicList>)

    /**
     * 送花数量
     */
    fun flowwerOk(str: String)

    fun juBaoOk()

    fun httpFile(msg: String)
}
