/*
 * Describes one lottery by id, title and info, all empty by default.
 */
package com.sybelix.kldao.bean

class DrawLottery {
    var lottery_id: String = ""
    var title: String = ""
    var info: String = ""

}
