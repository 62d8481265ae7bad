/*
 * Holds one post: numeric ids, counts and statuses, plus text fields.
 */
package com.sybelix.kldao.bean

class DynamicList {
    var follow_status: Int = 0
    var like_num: Int = 0
    var like_status: Int = 0
    var member_id: Int = 0
    var moment_id: Int = 0
    var type_id: Int = 0
    var content: String = ""
    var headimgurl: String = ""
    var member_name: String = ""
    var city_name: String = ""
    var create_at: String = ""
    var share_url: String = ""
    /**
     * multi starts as an empty mutable list, so callers can add to it without a null check.
     */
    var multi: MutableList<String> = mutableListOf()
}
