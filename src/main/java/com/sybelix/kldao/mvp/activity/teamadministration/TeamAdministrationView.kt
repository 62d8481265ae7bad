/*
 * Callbacks a presenter uses to hand parsed team, monitor and member lists, or an error message
 * through httpFile, to its view.
 */
package com.sybelix.kldao.mvp.activity.teamadministration

import com.sybelix.kldao.bean.Monitors
import com.sybelix.kldao.bean.TeamAdministration
import com.sybelix.kldao.bean.TeamMembers

interface TeamAdministrationView {
    fun setTeam(teams: MutableList<TeamAdministration>)
    fun setMonitor(monitors: MutableList<Monitors>)
    fun setMenbers(teamMembers: MutableList<TeamMembers>)
    fun httpFile(msg: String)
}
