/*
 * One BKData entry: the ids are Ints, while coin, direction and action are kept as plain strings.
 */
package com.sybelix.kldao.bean

class BKData {
    var id: Int = 0
    var member_id: Int = 0
    var detail_id: Int = 0
    var coin: String = ""
    var direction: String = ""
    var action: String = ""
    var desc: String = ""
    var create_at: String = ""



}
