/*
 * Describes one goods entry tied to an activity by activity_id. Every field has a non-null
 * default.
 */
package com.sybelix.kldao.bean

class SignUpGoods {
    var activity_id: Int = 0
    var goods_id: Int = 0
    var goods_name: String = ""
    var image: String = ""
    var detail: String = ""
    var price: String = ""
    var sales: String = ""
    var sort: String = ""
    var adult_num: Int = 0
    var children_num: Int = 0
    var need_user_info: String = ""
    var status: String = ""
    var create_at: String = ""
    /**
     * This is the only Boolean field, and it starts false on each new instance.
     */
    var isButt = false
}
