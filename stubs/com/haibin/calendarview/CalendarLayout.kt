// Stand-in for the CalendarView library (not served by any registry here): the column around a calendar.
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Stacks the calendar view and the content under it; subclasses switch between month and week pagers. */
open class CalendarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }
}
