/*
 * Describes one goods item whose need_score is text, while goods_number is an Int defaulting to 0.
 */
package com.sybelix.kldao.bean

/**
 *
 * 积分商城兑换展示
 */
class ShopList {
    var goods_id: String = ""
    var goods_title: String = ""
    var need_score:String = ""
    var goods_pic:String = ""
    var goods_number:Int = 0
}
