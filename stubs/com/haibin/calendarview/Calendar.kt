// Stand-in for the CalendarView library (not served by any registry here): a day and its mark.
package com.haibin.calendarview

class Calendar {
    var year = 0
    /** 1 to 12 */
    var month = 0
    var day = 0
    /** The mark's text. */
    var scheme: String? = null
    /** The mark's colour. */
    var schemeColor = 0

    /** yyyyMMdd, the key of the marks map. */
    override fun toString(): String = String.format("%04d%02d%02d", year, month, day)
}
