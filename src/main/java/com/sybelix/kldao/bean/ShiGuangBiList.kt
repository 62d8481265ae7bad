/*
 * One page of SGBData records, with its paging counters kept as text.
 */
package com.sybelix.kldao.bean

class ShiGuangBiList {
    var total: String = ""
    var per_page: String = ""
    var current_page: String = ""
    var last_page: String = ""
    /**
     * Defaults to an empty list.
     */
    var data: List<SGBData> = ArrayList()
}
