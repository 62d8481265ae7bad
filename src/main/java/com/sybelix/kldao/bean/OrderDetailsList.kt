/*
 * Holds one order's details as mutable properties, each defaulting to an empty string or zero, so
 * a new instance holds no nulls except express_list.
 */
package com.sybelix.kldao.bean

class OrderDetailsList {
    var order_id: String = ""
    var order_no: String = ""
    var out_trade_no: String = ""
    var transaction_id: String = ""
    var invite_member_id: String = ""
    var member_id: String = ""
    var goods_id: String = ""
    /**
     * order_type, team_id, activity_id and delivery_status are Int, while quantity and the prices
     * are kept as String, so any arithmetic needs an explicit conversion first.
     */
    var order_type: Int = 0
    var team_id: Int = 0
    var activity_id: Int = 0
    var quantity: String = ""

    var pay_price: String = ""
    var total_price: String = ""
    var pay_type: String = ""
    var reg_info: String = ""
    var verifycode: String = ""
    var remark: String = ""
    var pay_status: String = ""
    var delivery_status: Int = 0

    var refund_status: String = ""
    var refund_reason: String = ""
    var refund_time: String = ""

    var edit_address_time: String = ""

    var buy_name: String = ""
    var buy_mobile: String = ""
    var buy_address: String = ""


    var express_com: String = ""
    var express_no: String = ""
    var delivery_time: String = ""
    var create_at: String = ""
    var pay_at: String = ""

    var express_name: String = ""
    var activity_name: String = ""

    var goods_name: String = ""
    var goods_image: String = ""


    /**
     * Stays null until assigned, so readers must null-check it before using the express details.
     */
    var express_list: OrderDatailsExpress? = null

}
