// Stand-in for the DslTabLayout library (not served by any registry here): what a tab strip tells its user.
package com.angcyo.tablayout

class DslTabLayoutConfig {

    /**
     * Called after a tab is selected: the index selected before (-1 when none), the selected indexes,
     * whether the tab was selected already, and whether the user clicked it (false for setCurrentItem).
     */
    @set:JvmName("assignOnSelectIndexChange")
    var onSelectIndexChange: (fromIndex: Int, selectIndexList: MutableList<Int>, reselect: Boolean, fromUser: Boolean) -> Unit =
        { _, _, _, _ -> }

    /** The same as assigning [onSelectIndexChange]; some callers write it as a setter call. */
    fun setOnSelectIndexChange(action: (fromIndex: Int, selectIndexList: MutableList<Int>, reselect: Boolean, fromUser: Boolean) -> Unit) {
        onSelectIndexChange = action
    }
}
