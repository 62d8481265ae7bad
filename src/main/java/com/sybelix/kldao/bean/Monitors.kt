/*
 * One followable entry; follow_status is an Int defaulting to 0.
 */
package com.sybelix.kldao.bean

class Monitors {
    var monitor_id: String = ""
    var monitor_name: String = ""
    var headimgurl: String = ""
    var follow_status: Int = 0
}
