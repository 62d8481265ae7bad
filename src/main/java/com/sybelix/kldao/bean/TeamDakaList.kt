/*
 * Mutable per-member record; sign_count is a String, not a number.
 */
package com.sybelix.kldao.bean

class TeamDakaList{
    var member_id:String=""
    var nickname:String=""
    var headimgurl:String = ""
    var sign_count:String=""
    var sign_status:String=""
}
