/*
 * Paging counters are kept as Strings, so convert them before arithmetic; data holds the rows.
 */
package com.sybelix.kldao.bean

class InviteRank {
    var total: String = ""
    var per_page: String = ""
    var current_page: String = ""
    var last_page: String = ""

    var data: List<InviteRankList> = ArrayList()
}
