package com.sybelix.kldao.bean

/**
 * 地址管理列表
 *
 */
class MyDdress {
    /**
     * 地址id
     */
    var address_id  : String = ""
    /**
     * 收货人姓名
     */
    var name  : String = ""
    /**
     * 手机号码
     */
    var mobile  : String = ""
    /**
     * 省id
     */
    var province_id  : String = ""
    /**
     * 市id
     */
    var city_id  : String = ""
    /**
     * 地区id
     */
    var district_id  : String = ""
    /**
     * 详细地址
     */
    var detail  : String = ""
    /**
     * 是否为默认地址  0：否 1：是
     */
    var is_default  : Int = 0

    /**
     * 省
     */
    var province_name  : String = ""
    /**
     * 市
     */
    var city_name  : String = ""
    /**
     * 地区
     */
    var district_name  : String = ""
}
