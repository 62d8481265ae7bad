/*
 * Bundles left_count, one DrawLottery and its DrawRecord list; none start null.
 */
package com.sybelix.kldao.bean

class DrawMsgs {
    var left_count: Int = 0
    var lottery: DrawLottery = DrawLottery()
    var record: MutableList<DrawRecord> = mutableListOf()

}
