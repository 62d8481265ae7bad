/*
 * Holds one ranked member row; the ids start at 0 and the strings start empty.
 */
package com.sybelix.kldao.bean

class YingXiangLiShouYe {

    var rank_id: Int = 0
    var member_id: Int = 0
    var nickname: String
    var headimgurl: String
    var result2: String

    init {
        nickname = ""
        headimgurl = ""
        result2 = ""
    }

}
