/*
 * Holds one ranking entry in which only member_id is numeric and every other field defaults to
 * empty text.
 */
package com.sybelix.kldao.bean

/**
 * des: 本期亲子榜
 */
class QinZiRunking {
    var rank_id: String = ""
    var member_id: Int = 0
    var nickname: String = ""
    var headimgurl: String = ""
    var signs: String = ""
    var grade: String = ""
    var result1: String = ""
}
