/*
 * Pairs one TeamDetail with a TeamDetailsMember list.
 */
package com.sybelix.kldao.bean

class TeamDetailsData {
    /**
     * Reading detail before it is assigned throws.
     */
    lateinit var detail:TeamDetail
    var team_member:MutableList<TeamDetailsMember> = arrayListOf()
}
