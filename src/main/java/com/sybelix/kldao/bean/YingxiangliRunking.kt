/*
 * Same ranked row shape, except rank_id is a String; every field starts empty or 0.
 */
package com.sybelix.kldao.bean

class YingxiangliRunking {

    var rank_id: String
    var member_id: Int = 0
    var nickname: String
    var headimgurl: String
    var result2: String

    init {
        nickname = ""
        headimgurl = ""
        rank_id = ""
        result2 = ""
    }

}
