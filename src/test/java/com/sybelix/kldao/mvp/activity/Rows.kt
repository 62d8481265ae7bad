package com.sybelix.kldao.mvp.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row view at [position] of a list, laid out first (tests have no frame to lay lists out). */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Clicks the view under this one that shows [text] (a picker's "确定", a popup's choice). */
fun View.clickText(text: String) {
    fun find(v: View): View? = when {
        v is android.widget.TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    find(this)!!.performClick()
}

/** The first view of the class under this one (a picker's wheel). */
fun <T : View> View.first(cls: Class<T>): T? = when {
    cls.isInstance(this) -> cls.cast(this)
    this is android.view.ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).first(cls) }.firstOrNull()
    else -> null
}
