// Stand-in for the DslTabLayout library (not served by any registry here): a strip whose child views are the tabs.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * Lays its children out in a row. One child is selected at a time (`isSelected`), the first one
 * until another is chosen by a click or [setCurrentItem]; each choice is reported through
 * [DslTabLayoutConfig.onSelectIndexChange].
 */
class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val tabLayoutConfig = DslTabLayoutConfig()
    private var selectedView: View? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabLayoutConfig.config()
    }

    /** Selects the tab at [index] as if the program, not the user, chose it. */
    fun setCurrentItem(index: Int) {
        select(index, false)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { select(indexOfChild(it), true) }
        if (selectedView == null) {
            selectedView = child
            child.isSelected = true
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (child === selectedView) {
            selectedView = null
        }
    }

    private fun select(index: Int, fromUser: Boolean) {
        val child = getChildAt(index) ?: return
        val fromIndex = selectedView?.let { indexOfChild(it) } ?: -1
        selectedView?.isSelected = false
        selectedView = child
        child.isSelected = true
        tabLayoutConfig.onSelectIndexChange(fromIndex, mutableListOf(index), fromIndex == index, fromUser)
    }
}
