/*
 * Holds one prize record with shipping fields; time and sendtime are Long values defaulting to 0,
 * unlike in Prizei, where they are strings.
 */
package com.sybelix.kldao.bean

class PrizeDetailsList {
    var activity_id: String = ""
    var express_com: String = ""
    var express_no: String = ""
    var name: String = ""
    var mobile: String = ""
    var address: String = ""
    var prize_id: String = ""
    var prize_name: String = ""
    var prize: String = ""
    var time: Long = 0L
    var sendstutas: Int = 0
    var sendtime: Long = 0L
    var express_name: String = ""

    /**
     * Null until set, so callers must check it.
     */
    var express_list: OrderDatailsExpress? = null

}
