/*
 * Holds one visitor entry; all three string fields start empty.
 */
package com.sybelix.kldao.bean

class VisitList {
    var member_id: String
    var nickname: String
    var headimgurl: String

    init {
        nickname = ""
        headimgurl = ""
        member_id = ""
    }

}
