/*
 * Holds one activity's Detail, two Int flags and its mutable team member list.
 */
package com.sybelix.kldao.bean

class ActivityDetails{
    var is_monitor:Int = 0

    var is_reg:Int = 0

    val detail:Detail = Detail()
    var team_member:MutableList<TeamMembers> = mutableListOf<TeamMembers>()

}
