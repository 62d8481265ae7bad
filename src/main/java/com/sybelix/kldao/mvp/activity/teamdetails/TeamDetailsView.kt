/*
 * Callbacks that give the view its team details, their influence dynamics, and the outcomes of
 * dianzOK, juBaoOk, flowwerOk, or a failure message.
 */
package com.sybelix.kldao.mvp.activity.teamdetails

import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.bean.TeamDetailsData

interface TeamDetailsView {
    /**
     * 团体详情
     */
    fun httpOk(teamDetailsData: TeamDetailsData)
    /**
     * 详情中的影响力动态
     */
    fun setDynamic(drawMsgs: List<DynamicList>)

    fun dianzOK(msg: String)

    fun juBaoOk()
    //赠花
    fun flowwerOk(msg: String)

    fun httpFile(msg: String)
}
