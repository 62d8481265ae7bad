/*
 * Launches MindAct and checks its title and that the tab strip shows presenter.textList in order.
 * It also checks that tapping tab 2 names the section in tvText, and the item counts of the
 * content list and the banner.
 */
package com.sybelix.kldao.mvp.home.mind

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Test

class MindActTest : AppTest() {

    @Test
    fun mindShowsItsTabsBannerAndRowsAndATappedTabNamesTheSection() {
        val act = launch(MindAct::class.java).get()
        assertEquals("心灵工坊", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        val tabs = act.findViewById<ViewGroup>(R.id.tab)
        assertEquals(act.presenter.textList, (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(2).performClick()
        assertEquals("EAP活动", act.findViewById<TextView>(R.id.tvText).text.toString())
        assertEquals(10, act.findViewById<RecyclerView>(R.id.rcvContent).adapter!!.itemCount)
        // XBanner's first child is the ViewPager, whose adapter count gives the number of banner
        // pages.
        assertEquals(3, (act.findViewById<XBanner>(R.id.banner).getChildAt(0) as ViewPager).adapter!!.count)
    }
}
