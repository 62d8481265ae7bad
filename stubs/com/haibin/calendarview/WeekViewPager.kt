// Stand-in for the CalendarView library (not served by any registry here): the one-week row of a calendar.
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import java.util.Calendar as JavaCalendar

/** The seven days, Sunday first, of the week holding a given day; days of other months are greyed. */
class WeekViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val cells = DayCells.addRow(this)

    init {
        orientation = VERTICAL
    }

    internal fun show(year: Int, month: Int, day: Int, schemes: Map<String, Calendar>) {
        val date = JavaCalendar.getInstance()
        date.clear()
        date.set(year, month - 1, day)
        date.add(JavaCalendar.DAY_OF_MONTH, JavaCalendar.SUNDAY - date.get(JavaCalendar.DAY_OF_WEEK))
        for (cell in cells) {
            val cellMonth = date.get(JavaCalendar.MONTH) + 1
            DayCells.fill(cell, date.get(JavaCalendar.YEAR), cellMonth, date.get(JavaCalendar.DAY_OF_MONTH), cellMonth == month, schemes)
            date.add(JavaCalendar.DAY_OF_MONTH, 1)
        }
    }
}
