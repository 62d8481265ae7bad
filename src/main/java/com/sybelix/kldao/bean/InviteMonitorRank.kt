/*
 * One ranking row; member_id is a String here, unlike Member's Int.
 */
package com.sybelix.kldao.bean

class InviteMonitorRank {
    var member_id: String = ""
    var nickname: String = ""
    var headimgurl: String = ""
    var invite_monitor_num: String = ""
}
