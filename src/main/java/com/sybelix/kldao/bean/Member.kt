/*
 * Profile fields; counts such as score, sign_num and coin are Strings, so parse them before
 * arithmetic.
 */
package com.sybelix.kldao.bean

class Member {
    /**
     * This is an Int here, while InviteMonitorRank and InviteRankList keep member_id as a String,
     * so compare them after converting.
     */
    var member_id: Int = 0
    var nickname: String = ""
    var openid: String = ""
    var unionid: String = ""
    var invite_member_id: String = ""
    var mobile: String = ""
    var sex: Int = 0
    var country: String = ""
    var province: String = ""
    var city: String = ""
    var headimgurl: String = ""
    var background: String = ""
    var score: String = ""
    var sign_num: String = ""
    var invite_reg_num: String = ""
    var invite_monitor_num: String = ""
    var coin: String = ""
    var birthday: String = ""
    var signature: String = ""
    var remark: String = ""
    var create_at: String = ""
}
