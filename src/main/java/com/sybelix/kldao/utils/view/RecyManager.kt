/*
 * Sets up RecyclerViews with common layout managers: vertical and horizontal linear lists, a
 * horizontal list that snaps like a pager, a grid, and a vertical list with a timeline decoration.
 * Each setter assigns the layout manager to the view itself. All of them except setGridBase also
 * return the manager, so callers can keep a reference to it.
 */
package com.sybelix.kldao.utils.view

import android.content.Context
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.R

/**
 * RecyclerView管理
 */

 object RecyManager {

    //item间距
     fun setItemDecoration(
        recyclerView: RecyclerView,
        space_top: Int,
        space_bottom: Int,
        space_left: Int,
        space_right: Int
    ) {
         // Decorations are added, not replaced. Calling this twice on one view stacks the spacing,
         // for example 8 + 8 = 16 px on each side.
         recyclerView.addItemDecoration(
             SpaceItemDecoration(
                 space_top,
                 space_bottom,
                 space_left,
                 space_right
             )
         )
    }

    //100%宽度基础列表,垂直
     fun setBaseVertical(mContext: Context, recyclerView: RecyclerView): LinearLayoutManager {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.itemAnimator= DefaultItemAnimator()
        recyclerView.layoutManager = manager
        return manager
    }

    //带线的行事历
     fun setBaseVerticalDecoration(mContext: Context, recyclerView: RecyclerView): LinearLayoutManager {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        // Unlike the other linear setups, this one sets no item animator. Calling it again on the
        // same view stacks another timeline decoration.
        recyclerView.addItemDecoration(
            TimelineDecoration(
                120,
                30,
                ContextCompat.getDrawable(mContext, R.mipmap.qz_time_spot),
                60,
                2,
                mContext.resources.getColor(R.color.gray_e0),
                Paint(Paint.ANTI_ALIAS_FLAG)
            )
        )
        recyclerView.layoutManager = manager
        return manager
    }

    //100%宽度基础列表，水平
     fun setHorizontalBase(mContext: Context, recyclerView: RecyclerView): LinearLayoutManager {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.itemAnimator= DefaultItemAnimator()
        recyclerView.layoutManager = manager
        return manager
    }

    //横向viewpager
     fun setHorizontalBaseViewPager(
        mContext: Context,
        recyclerView: RecyclerView
    ): LinearLayoutManager {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.itemAnimator= DefaultItemAnimator()
        recyclerView.layoutManager = manager
        val snapHelper = PagerSnapHelper()
        // PagerSnapHelper makes the list settle on a single item after each fling, so swiping
        // moves one page at a time.
        snapHelper.attachToRecyclerView(recyclerView)
        return manager
    }

    //网格类型
     fun setGridBase(mContext: Context, recyclerView: RecyclerView, line:Int) {
        // line is the span count. With GridLayoutManager's default vertical orientation, that is
        // the number of columns.
        val manager = GridLayoutManager(mContext, line)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = manager
    }
}
