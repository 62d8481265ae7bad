/*
 * Mutable two-field record held in TeamDetailsData.team_member; both fields are non-null Strings.
 */
package com.sybelix.kldao.bean

class TeamDetailsMember {
    var team_mid:String=""
    var headimgurl:String=""
}
