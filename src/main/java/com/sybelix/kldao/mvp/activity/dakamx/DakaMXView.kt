/*
 * Callbacks through which the presenter returns check-in rows or an error message.
 */
package com.sybelix.kldao.mvp.activity.dakamx

import com.sybelix.kldao.bean.TeamDakaList

interface DakaMXView {
    fun httpFile(msg: String)
    fun httpOk(teams: MutableList<TeamDakaList>)
}
