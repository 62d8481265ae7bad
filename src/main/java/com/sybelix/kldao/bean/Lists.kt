/*
 * Holds one activity entry; the Long date fields start at 0, which cannot be told apart from an
 * assigned 0.
 */
package com.sybelix.kldao.bean

class Lists {
    var activity_id: Int = 0
    var activity_name: String = ""
    var banner_image: String = ""
    var cate_id: String = ""
    var start_date: Long = 0
    var end_date: Long = 0
    var sign_nums: String = ""
    var sign_start_date: Long = 0
    var sign_end_date: Long = 0
}
