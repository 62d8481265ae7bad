/*
 * Holds one decoded server reply; the string code decides the outcome, "0" meaning success and
 * "401" a logged-out session.
 */
package com.sybelix.kldao.api

class BaseBean {
    var msg: String? = ""
    var code: String = ""
    var data: Any?=null
    var message = ""
    var access_token = ""
    var openid = ""
    var nickname = ""
    var headimgurl = ""
    var prizetype: Int=0

    fun succeed(): Boolean {
        return "0" == code
    }
    fun loginOut(): Boolean {
        return "401" == code
    }

    /**
     * Prints message, not msg, as the msg field.
     */
    override fun toString(): String {
        return "{" +
                "msg='" + message + '\''.toString() +
                ", data=" + data +
                ", code='" + code + '\''.toString() +
                ",prizetype=" + prizetype +
                '}'.toString()
    }
}
