/*
 * Mutable team summary; is_join and team_id are Int, and the other fields are non-null Strings.
 */
package com.sybelix.kldao.bean

class TeamList {

    var is_join:Int=0
    var team_id:Int=0
    var team_name:String=""
    var logo:String=""
    var monitor_name:String=""
    var sign_nums:String=""
    var member_limit:String=""
    var city_name:String=""

}
