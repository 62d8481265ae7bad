/*
 * Mutable member profile with twenty-four fields, every one a String that defaults to empty.
 */
package com.sybelix.kldao.bean

class UserInforMenber {
    var member_id = ""
    var nickname = ""
    var openid = ""
    var unionid = ""
    var invite_member_id = ""
    var sex = ""
    var mobile = ""
    var country = ""
    var province = ""
    var city = ""
    var headimgurl = ""
    var background = ""
    var subscribe = ""
    var qrcode = ""
    /**
     * score, coin, sign_num and other counts stay Strings, so arithmetic needs a conversion such
     * as toInt, which throws on non-numeric text.
     */
    var score = ""
    var sign_num = ""
    var invite_monitor_num = ""
    var coin = ""
    var birthday = ""
    var signature = ""
    var platform = ""
    var remark = ""
    var last_sign_time = ""
    var create_at = ""
}
