// Stand-in for the Android-PickerView library (not served by any registry here): builds a date/time picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context?, listener: OnTimeSelectListener) {

    private val options = PickerOptions(context!!).also { it.timeSelectListener = listener }

    /** Which of year, month, day, hour, minute, second are offered. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        options.type = type
        return this
    }

    /** The date shown first. */
    fun setDate(date: Calendar): TimePickerBuilder {
        options.date = date
        return this
    }

    /** The earliest and the latest date that can be chosen. */
    fun setRangDate(startDate: Calendar, endDate: Calendar): TimePickerBuilder {
        options.startDate = startDate
        options.endDate = endDate
        return this
    }

    fun setCancelColor(color: Int): TimePickerBuilder {
        options.cancelColor = color
        return this
    }

    fun setSubmitColor(color: Int): TimePickerBuilder {
        options.submitColor = color
        return this
    }

    fun setTitleText(text: String): TimePickerBuilder {
        options.titleText = text
        return this
    }

    fun build(): TimePickerView {
        return TimePickerView(options)
    }
}
