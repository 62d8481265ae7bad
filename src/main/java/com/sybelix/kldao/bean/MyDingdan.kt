package com.sybelix.kldao.bean

/**
 * 我的订单（送关爱 和 心录)
 *
 */
class MyDingdan {
    /**
     * 订单id
     */
    var order_id  : Int = 0
    /**
     * 订单类型 0 送关爱 1 心录
     */
    var order_type  : Int = 0
    /**
     * 订单号
     */
    var order_no  : String = ""
    /**
     * 订单金额
     */
    var pay_price  : String = ""
    /**
     * 订单最后一次编辑地址的时间 时间戳
     */
    var edit_address_time  : Long = 0
    /**
     * 订单商品id
     */
    var goods_id  : String = ""
    /**
     * 活动名称
     */
    var activity_name  : String = ""
    /**
     * 商品名称
     */
    var goods_name  : String = ""
    /**
     * 商品图片
     */
    var goods_image  : String = ""
    /**
     * 收货人姓名
     */
    var buy_name  : String = ""
    /**
     * 收货人手机号码
     */
    var buy_mobile  : String = ""
    /**
     * 收货人地址
     */
    var buy_address  : String = ""
    /**
     * 1、待发货 2、待收货 3、已完成
     */
    var delivery_status  : Int = 0
    /**
     * 二维码中的核销码。
     */
    var verifycode  : String = ""

    /**
     * 支付时间
     */
    var pay_at  : String = ""
}
