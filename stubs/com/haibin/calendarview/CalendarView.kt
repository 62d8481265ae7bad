// Stand-in for the CalendarView library (not served by any registry here): a month calendar with marked days.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar as JavaCalendar

/**
 * A row of weekday names over a [MonthViewPager] (the shown month) and a [WeekViewPager] (the week of
 * today, or of the 1st when another month is shown). Pagers declared as children in the layout are used;
 * otherwise it makes its own, with the ids `vp_month` and `vp_week` of the app, so that a layout around it
 * can find them. [scrollToPre] and [scrollToNext] change the month and tell the [OnMonthChangeListener].
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private lateinit var monthPager: MonthViewPager
    private lateinit var weekPager: WeekViewPager
    private var shownYear = curYear
    private var shownMonth = curMonth
    private var schemes: Map<String, Calendar> = emptyMap()
    private var monthChangeListener: OnMonthChangeListener? = null

    /** Today's year. */
    val curYear: Int
        get() = JavaCalendar.getInstance().get(JavaCalendar.YEAR)

    /** Today's month, 1 to 12. */
    val curMonth: Int
        get() = JavaCalendar.getInstance().get(JavaCalendar.MONTH) + 1

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        for (name in listOf("日", "一", "二", "三", "四", "五", "六")) {
            val label = TextView(context)
            label.text = name
            label.gravity = Gravity.CENTER
            label.setTextColor(Color.GRAY)
            header.addView(label, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (attrs == null) {
            findPagers()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findPagers()
    }

    private fun findPagers() {
        val children = (0 until childCount).map { getChildAt(it) }
        monthPager = children.filterIsInstance<MonthViewPager>().firstOrNull()
            ?: MonthViewPager(context).also { addPager(it, "vp_month") }
        weekPager = children.filterIsInstance<WeekViewPager>().firstOrNull()
            ?: WeekViewPager(context).also {
                addPager(it, "vp_week")
                it.visibility = View.GONE
            }
        refresh()
    }

    private fun addPager(pager: View, idName: String) {
        val id = resources.getIdentifier(idName, "id", context.packageName)
        if (id != 0) {
            pager.id = id
        }
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener) {
        monthChangeListener = listener
    }

    /** Marks the days in [map], keyed by the day's `toString()`. */
    fun setSchemeDate(map: Map<String, Calendar>) {
        schemes = HashMap(map)
        refresh()
    }

    fun scrollToPre() {
        moveMonth(-1)
    }

    fun scrollToNext() {
        moveMonth(1)
    }

    private fun moveMonth(by: Int) {
        val month = JavaCalendar.getInstance()
        month.clear()
        month.set(shownYear, shownMonth - 1 + by, 1)
        shownYear = month.get(JavaCalendar.YEAR)
        shownMonth = month.get(JavaCalendar.MONTH) + 1
        refresh()
        monthChangeListener?.onMonthChange(shownYear, shownMonth)
    }

    private fun refresh() {
        monthPager.show(shownYear, shownMonth, schemes)
        val day = if (shownYear == curYear && shownMonth == curMonth) {
            JavaCalendar.getInstance().get(JavaCalendar.DAY_OF_MONTH)
        } else {
            1
        }
        weekPager.show(shownYear, shownMonth, day, schemes)
    }
}
