// Stand-in for the Android-PickerView library (not served by any registry here): what a builder collected.
package com.bigkoo.pickerview.configure

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class PickerOptions(val context: Context) {
    var optionsSelectListener: OnOptionsSelectListener? = null
    var timeSelectListener: OnTimeSelectListener? = null

    var submitText = "确定"
    var cancelText = "取消"
    var titleText = ""
    var submitColor: Int? = null
    var cancelColor: Int? = null
    var subCalSize = 17
    var titleSize = 18
    var contentTextSize = 18

    /** year, month, day, hour, minute, second */
    var type = booleanArrayOf(true, true, true, false, false, false)
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null
}
