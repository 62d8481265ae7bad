/*
 * One row of InviteRank.data; all four fields default to empty strings.
 */
package com.sybelix.kldao.bean

class InviteRankList {
    var member_id: String = ""
    var nickname: String = ""
    var headimgurl: String = ""
    var invite_reg_num: String = ""
}
