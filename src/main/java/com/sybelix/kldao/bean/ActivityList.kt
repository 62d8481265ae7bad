/*
 * Summary row for one activity, with start_date held as a Long that defaults to zero.
 */
package com.sybelix.kldao.bean

class ActivityList{
    var activity_id: Int = 0
    var activity_name: String = ""
    var activity_area: String = ""
    var start_date: Long = 0
}
