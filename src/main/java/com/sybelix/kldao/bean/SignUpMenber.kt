/*
 * Pairs a team_mid with a headimgurl, defaulting to 0 and an empty string.
 */
package com.sybelix.kldao.bean

class SignUpMenber {
    var team_mid: Int = 0
    var headimgurl: String = ""
}
