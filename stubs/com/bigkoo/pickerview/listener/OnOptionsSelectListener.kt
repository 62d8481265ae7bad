// Stand-in for the Android-PickerView library (not served by any registry here): called with the chosen indexes.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
