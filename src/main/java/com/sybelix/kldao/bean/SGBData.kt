/*
 * One record in ShiGuangBiList's data page; score is text, so totals need conversion first.
 */
package com.sybelix.kldao.bean

/**
 *
 * 实光币
 */
class SGBData {
    var id: Int = 0
    var member_id: Int = 0
    var detail_id: Int = 0
    var score: String = ""
    var direction: String = ""
    var action: String = ""
    var desc: String = ""
    var create_at: String = ""
}
