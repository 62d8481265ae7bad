/*
 * Mutable record of the full view of one team, joining the team fields with monitor, city and
 * total fields; TeamDetailsData.detail holds one instance.
 */
package com.sybelix.kldao.bean

class TeamDetail {
    var activity_id:Int=0
    /**
     * is_join is an Int, while most other flags here are Strings.
     */
    var is_join:Int=0
    var team_id:Int=0
    var team_name:String=""
    var logo:String=""
    var detail:String=""
    var sign_nums:String=""
    var times:String=""
    var activity_rule_desc:String=""
    var activity_rule_link:String=""
    var invite_member_id:String=""
    var monitor_id:String=""
    var monitor_cate_id:String=""
    var group_qrcode:String=""
    var monitor_qrcode:String=""

    /**
     * A list of Strings rather than the single String in TeamAdministration; it starts as an empty
     * mutable list.
     */
    var photos: MutableList<String> = arrayListOf()

    var member_limit:String=""
    var province_id:String=""
    var city_id:String=""
    var district_id:String=""
    var sort:String=""
    var need_review:String=""
    var day_add_up:String=""
    var is_top:String=""
    var status:String=""

    var group_expire_time:String=""
    var create_at:String=""

    var headimgurl:String=""
    var monitor_name:String=""
    var city_name:String=""

    var total_num:String=""
    var total_time:String=""
}
