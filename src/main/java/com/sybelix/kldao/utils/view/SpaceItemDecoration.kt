/*
 * Adds the same fixed spacing, in pixels, to all four sides of every RecyclerView item.
 */
package com.sybelix.kldao.utils.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(
    var space_top: Int,
    var space_bottom: Int,
    var space_left: Int,
    var space_right: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Offsets apply to each item, so the gap between neighbours is the bottom plus the top
        // spacing. For example, 10 + 10 gives 20 px.
        outRect.top = space_top
        outRect.bottom = space_bottom
        outRect.left = space_left
        outRect.right = space_right
    }
}
