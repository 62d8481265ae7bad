/*
 * Plain mutable holder for one activity's settings and texts; every field starts at 0, 0L or an
 * empty string, so a value that is never set reads as that default rather than null.
 */
package com.sybelix.kldao.bean

class Detail {
    var activity_id = 0
    var end_date = 0L
    var sign_end_date = 0L
    var sign_start_date = 0L
    var start_date = 0L
    var activity_name = ""
    var banner_image = ""
    /**
     * Only activity_id and the four date fields are numeric; counts and switches such as this one
     * and enable_create_team are held as strings and must be parsed before use.
     */
    var sign_nums = ""
    var need_sign_days = ""
    var monitor_prize = ""
    var banner_big_image = ""
    var cate_id = ""
    var share_logo = ""
    var kf_qrcode = ""
    var kf_wechat = ""
    var team_background = ""
    var share_title = ""
    var share_text = ""
    var share_title_joined = ""
    var share_text_joined = ""
    var activity_rule_link = ""
    var sign_rule_link = ""
    var agreement = ""
    var user_info_title = ""
    var user_info_sub_title = ""
    var subscribe_qrcode = ""
    var subscribe_title = ""
    var rank_member_count = ""
    var team_sort_by = ""
    var enable_create_team = ""
    var team_is_check = ""
    var enable_change_goods = ""
    var team_need_city = ""
    var team_show_province = ""
    var team_show_city = ""
    var team_show_district = ""
    var coupon_id = ""
    var type_id = ""
    var publish_count = ""
    var have_publish_count = ""
    var time_status = ""
    var content = ""
    var examine_status = ""
    var status = ""
    var create_at = ""
    var share_url = ""

}
