// Stand-in for the CalendarView library (not served by any registry here): the month grid of a calendar.
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar as JavaCalendar

/** Six rows of seven day cells, weeks starting on Sunday; cells outside the month stay empty. */
class MonthViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val cells = List(6) { DayCells.addRow(this) }.flatten()

    init {
        orientation = VERTICAL
    }

    internal fun show(year: Int, month: Int, schemes: Map<String, Calendar>) {
        val first = JavaCalendar.getInstance()
        first.clear()
        first.set(year, month - 1, 1)
        val offset = first.get(JavaCalendar.DAY_OF_WEEK) - JavaCalendar.SUNDAY
        val days = first.getActualMaximum(JavaCalendar.DAY_OF_MONTH)
        cells.forEachIndexed { i, cell: TextView ->
            val day = i - offset + 1
            if (day in 1..days) {
                DayCells.fill(cell, year, month, day, true, schemes)
            } else {
                DayCells.clear(cell)
            }
        }
    }
}
