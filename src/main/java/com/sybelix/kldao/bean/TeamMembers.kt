/*
 * Mutable member record; only follow_status is an Int, and the other fields are Strings.
 */
package com.sybelix.kldao.bean

class TeamMembers {
    var member_id:String=""
    var nickname:String=""
    var headimgurl:String=""
    var follow_status:Int=0
}
