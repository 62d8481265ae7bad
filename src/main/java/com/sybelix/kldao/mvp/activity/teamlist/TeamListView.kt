package com.sybelix.kldao.mvp.activity.teamlist

import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamMemberss
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe

interface TeamListView {
    fun httpFile(msg: String)

    /**
     * setMenbers and setMenberss differ only in the list element type they receive.
     */
    fun setMenbers(teamMembers: List<YingXiangLiShouYe>)

    fun setMenberss(teamMembers: List<TeamMemberss>)

    fun setTeam(teams: List<Teams>)

    fun setMonitor(monitors: List<Monitors>)


    /**
     * 赠花
     */
    fun flowwerOk(msg:String)
}
