package com.sybelix.kldao.utils.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Timeline down the left of a vertical list: each item is moved right by timelineWidth, a line of
 * lineWidth and lineColor runs at lineX through the items, and spot is drawn on the line dotTop
 * below each item's top (a filled circle in lineColor when spot is null). The line starts at the
 * first item's dot and ends at the last item's dot.
 */
class TimelineDecoration(
    var timelineWidth: Int,
    var dotTop: Int,
    var spot: Drawable?,
    var lineX: Int,
    var lineWidth: Int,
    var lineColor: Int,
    var paint: Paint
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = timelineWidth
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val layoutManager = parent.layoutManager ?: return
        val itemCount = state.itemCount
        val x = (parent.paddingLeft + lineX).toFloat()
        paint.color = lineColor
        paint.strokeWidth = lineWidth.toFloat()
        paint.style = Paint.Style.FILL
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            val top = layoutManager.getDecoratedTop(child) + child.translationY
            val bottom = layoutManager.getDecoratedBottom(child) + child.translationY
            val dotY = top + dotTop
            val lineTop = if (position == 0) dotY else top
            val lineBottom = if (position == itemCount - 1) dotY else bottom
            if (lineBottom > lineTop) {
                c.drawLine(x, lineTop, x, lineBottom, paint)
            }
            drawSpot(c, x, dotY)
        }
    }

    private fun drawSpot(c: Canvas, x: Float, y: Float) {
        val drawable = spot
        if (drawable == null) {
            c.drawCircle(x, y, lineWidth * 4f, paint)
            return
        }
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else lineWidth * 8
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else lineWidth * 8
        val left = (x - width / 2f).toInt()
        val top = (y - height / 2f).toInt()
        drawable.setBounds(left, top, left + width, top + height)
        drawable.draw(c)
    }
}
