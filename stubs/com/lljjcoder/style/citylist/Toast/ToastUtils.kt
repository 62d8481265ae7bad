// Stand-in for the citypickerview library (not served by any registry here): its toast helper.
package com.lljjcoder.style.citylist.Toast

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showLongToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
