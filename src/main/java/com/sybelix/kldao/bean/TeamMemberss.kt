/*
 * Display fields for one team member, each starting empty or zero.
 */
package com.sybelix.kldao.bean

class TeamMemberss {
    var nickname="";
    var headimgurl="";
    var team_member_id="";
    var follow_status=0;
}
