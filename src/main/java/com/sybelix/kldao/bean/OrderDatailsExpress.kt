/*
 * Carries shipment status strings plus a data list of OrderDatailsData entries; every field starts
 * empty.
 */
package com.sybelix.kldao.bean

/**
 * 物流信息
 *
 */
class OrderDatailsExpress {

    var message :String  = ""
    var nu :String  = ""
    var ischeck :String  = ""
    var condition :String  = ""
    var com :String  = ""
    var status :String  = ""
    var state :String  = ""

    var data: List<OrderDatailsData> = ArrayList()

}
