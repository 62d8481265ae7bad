// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup, not served by any registry here): a spinner
// with an optional title in the middle of the screen, built in code.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView

class LoadingPopupView(context: Context, private val title: CharSequence?) : CenterPopupView(context) {

    override fun onCreate() {
        val density = resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.setPadding(padding, padding, padding, padding)
        box.background = GradientDrawable().apply {
            setColor(Color.argb(0xcc, 0x33, 0x33, 0x33))
            cornerRadius = 10 * density
        }
        box.addView(ProgressBar(context))
        val titleView = TextView(context)
        titleView.setTextColor(Color.WHITE)
        titleView.text = title
        // An empty title leaves only the spinner.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.setPadding(0, padding / 2, 0, 0)
        box.addView(titleView)
        popupContentView.addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
