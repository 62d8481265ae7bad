/*
 * Holds an activity's settings as mutable fields. Each field starts at zero or an empty string, so
 * a new instance has no nulls.
 */
package com.sybelix.kldao.bean

class SignUpDetail {
    var activity_id: Int = 0
    var activity_name: String = ""
    /**
     * The dates are Long, while most flag-like and count-like fields below are kept as String.
     */
    var start_date: Long = 0
    var end_date: Long = 0
    /**
     * sign_nums and need_sign_days are strings, so any arithmetic on them needs parsing first.
     */
    var sign_nums: String = ""
    var need_sign_days: String = ""
    var monitor_prize: String = ""
    var banner_image: String = ""
    var cate_id: String = ""
    var share_logo: String = ""
    var kf_qrcode: String = ""
    var kf_wechat: String = ""
    var team_background: String = ""
    var share_title: String = ""
    var share_text: String = ""
    var share_title_joined: String = ""
    var share_text_joined: String = ""
    var activity_rule_desc: String = ""
    var activity_rule_link: String = ""
    var sign_rule_link: String = ""
    var agreement: String = ""
    var user_info_title: String = ""
    var user_info_sub_title: String = ""
    var subscribe_qrcode: String = ""
    var subscribe_title: String = ""
    var rank_member_count: String = ""
    var team_sort_by: String = ""
    /**
     * These enable and check flags are text rather than Boolean, so callers compare string values.
     */
    var enable_create_team: String = ""
    var team_is_check: String = ""
    var enable_change_goods: String = ""
    /**
     * The sign window is also Long and stays 0 until it is assigned.
     */
    var sign_start_date: Long = 0
    var sign_end_date: Long = 0
    var team_need_city: String = ""
    var team_show_province: String = ""
    var team_show_city: String = ""
    var team_show_district: String = ""
    var content: String = ""
    var status: String = ""
    var create_at: String=""
}
