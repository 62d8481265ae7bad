/*
 * Callbacks that give a team list screen its member, team and monitor lists, a flower-giving
 * result, or a failure message through httpFile.
 */
package com.sybelix.kldao.mvp.activity.teamlist

import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamMemberss
import com.sybelix.kldao.bean.Teams
import com.sybelix.kldao.bean.YingXiangLiShouYe

interface TeamListView {
    fun httpFile(msg: String)

    fun setMenbers(teamMembers: MutableList<YingXiangLiShouYe>)

    fun setMenberss(teamMembers: MutableList<TeamMemberss>)

    fun setTeam(teams: MutableList<Teams>)

    fun setMonitor(monitors: MutableList<Monitors>)


    /**
     * 赠花
     */
    fun flowwerOk(msg:String)
}
