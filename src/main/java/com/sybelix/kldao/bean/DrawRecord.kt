/*
 * One entry pairing nickname and headimgurl with prize and note strings.
 */
package com.sybelix.kldao.bean

class DrawRecord {
    var nickname: String = ""
    var headimgurl: String = ""
    var prize: String = ""
    var note: String = ""

}
