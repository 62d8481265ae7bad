// Stand-in for the Android-PickerView library (not served by any registry here): picks a date and time.
package com.bigkoo.pickerview.view

import android.view.View
import android.widget.NumberPicker
import com.bigkoo.pickerview.configure.PickerOptions
import java.util.Calendar

/**
 * One wheel for each of year, month, day, hour, minute and second that the type asks for, starting at
 * the given date (today when none). A field without a wheel keeps the starting date's value. Submit
 * calls the listener with the chosen date, kept inside the range when one was given.
 */
class TimePickerView(options: PickerOptions) : BasePickerView(options) {

    private val start = options.date?.clone() as Calendar? ?: Calendar.getInstance()
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val wheels = arrayOfNulls<NumberPicker>(6)

    init {
        val firstYear = options.startDate?.get(Calendar.YEAR) ?: 1900
        val lastYear = options.endDate?.get(Calendar.YEAR) ?: 2100
        val ranges = arrayOf(firstYear..lastYear, 1..12, 1..31, 0..23, 0..59, 0..59)
        for (i in 0 until 6) {
            if (options.type.getOrElse(i) { false }) {
                val wheel = addWheel()
                wheel.minValue = ranges[i].first
                wheel.maxValue = ranges[i].last
                wheel.value = valueOf(start, i)
                wheels[i] = wheel
            }
        }
        wheels[0]?.setOnValueChangedListener { _, _, _ -> fitDays() }
        wheels[1]?.setOnValueChangedListener { _, _, _ -> fitDays() }
        fitDays()
    }

    /** The day wheel ends at the last day of the chosen month. */
    private fun fitDays() {
        val dayWheel = wheels[2] ?: return
        val month = Calendar.getInstance()
        month.clear()
        month.set(wheels[0]?.value ?: start.get(Calendar.YEAR), (wheels[1]?.value ?: (start.get(Calendar.MONTH) + 1)) - 1, 1)
        dayWheel.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun valueOf(c: Calendar, i: Int): Int = if (i == 1) c.get(Calendar.MONTH) + 1 else c.get(fields[i])

    override fun onSubmit(v: View) {
        val chosen = Calendar.getInstance()
        chosen.clear()
        for (i in 0 until 6) {
            val value = wheels[i]?.value ?: valueOf(start, i)
            chosen.set(fields[i], if (i == 1) value - 1 else value)
        }
        val first = options.startDate
        val last = options.endDate
        val date = when {
            first != null && chosen.before(first) -> first.time
            last != null && chosen.after(last) -> last.time
            else -> chosen.time
        }
        options.timeSelectListener?.onTimeSelect(date, v)
    }
}
