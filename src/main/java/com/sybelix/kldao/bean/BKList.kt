/*
 * One page of BKData, whose paging counters are strings, unlike the Int counters in BabyTimeList.
 */
package com.sybelix.kldao.bean

class BKList {
    var total: String = ""
    var per_page: String = ""
    var current_page: String = ""
    var last_page: String = ""
    var data: MutableList<BKData> = mutableListOf<BKData>()
}
