/*
 * Holds one result record; rank defaults to 0 and every text field to empty.
 */
package com.sybelix.kldao.bean

/**
 *
 * 我的成绩详情
 */
class RankingItems {
    var rank: Int = 0
    var name: String = ""
    var match_no: String = ""
    var match_time: String = ""
    var cert_url: String = ""
}
