// Stand-in for the CalendarView library (not served by any registry here): how a day cell is drawn.
package com.haibin.calendarview

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar as JavaCalendar

internal object DayCells {

    /** Adds a row of seven equal cells to [parent] and returns them. */
    fun addRow(parent: LinearLayout): List<TextView> {
        val context = parent.context
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val height = (40 * context.resources.displayMetrics.density).toInt()
        val cells = List(7) {
            TextView(context).apply { gravity = Gravity.CENTER }
        }
        for (cell in cells) {
            row.addView(cell, LinearLayout.LayoutParams(0, height, 1f))
        }
        parent.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return cells
    }

    /** Shows the day; a marked day gets a disc in its mark colour, today is bold. */
    fun fill(cell: TextView, year: Int, month: Int, day: Int, inMonth: Boolean, schemes: Map<String, Calendar>) {
        val key = Calendar().also {
            it.year = year
            it.month = month
            it.day = day
        }.toString()
        val scheme = schemes[key]
        val today = JavaCalendar.getInstance()
        val isToday = today.get(JavaCalendar.YEAR) == year && today.get(JavaCalendar.MONTH) + 1 == month &&
            today.get(JavaCalendar.DAY_OF_MONTH) == day
        cell.text = day.toString()
        cell.setTypeface(null, if (isToday) Typeface.BOLD else Typeface.NORMAL)
        if (scheme != null) {
            cell.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(scheme.schemeColor)
            }
            cell.setTextColor(Color.WHITE)
        } else {
            cell.background = null
            cell.setTextColor(if (inMonth) Color.DKGRAY else Color.LTGRAY)
        }
    }

    fun clear(cell: TextView) {
        cell.text = ""
        cell.background = null
    }
}
