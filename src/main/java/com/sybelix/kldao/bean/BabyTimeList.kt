/*
 * One page of BabyTimeListItem records, with Int paging counters that start at zero.
 */
package com.sybelix.kldao.bean

class BabyTimeList{
    var total: Int = 0
    var per_page: Int = 0
    var current_page: Int = 0
    var last_page: Int = 0
    var data: MutableList<BabyTimeListItem> = mutableListOf<BabyTimeListItem>()
}
