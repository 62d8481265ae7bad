/*
 * Mutable record of one team's settings and labels; only activity_id and team_id are typed Int,
 * and every other field is a non-null String with a blank default.
 */
package com.sybelix.kldao.bean

class TeamAdministration {
    var activity_id:Int=0
    var team_id:Int=0
    var team_name:String=""
    var logo:String=""
    var detail:String=""
    var sign_nums:String=""
    var times:String=""
    var monitor_id:String=""
    var group_qrcode:String=""
    var monitor_qrcode:String=""
    /**
     * Held as one String here, unlike the list in TeamDetail.
     */
    var photos:String=""
    var member_limit:String=""
    var province_id:String=""
    var city_id:String=""
    var district_id:String=""
    var sort:String=""
    var need_review:String=""
    var day_add_up:String=""
    var is_top:String=""
    var city_name:String=""
    var status:String=""
    var create_at:String=""
    var activity_name:String=""
    var monitor_name:String=""
}
