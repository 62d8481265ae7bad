package com.sybelix.kldao.mvp.main

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActTest : AppTest() {

    @Test
    fun homeTabShowsBannerCategoriesAndTeamsFromTheServer() {
        val main = launch(MainAct::class.java).get()
        val activitys = main.findViewById<RecyclerView>(R.id.rcvActivitys)
        val teams = main.findViewById<RecyclerView>(R.id.rcvTeam)
        waitFor("home data") { (activitys.adapter?.itemCount ?: 0) > 0 && (teams.adapter?.itemCount ?: 0) > 0 }
        val shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.contains("亲子运动") && shown.contains("亲子阅读"))
        assertEquals(server.rows("teams").size, teams.adapter!!.itemCount)
        val bannerPager = main.findViewById<XBanner>(R.id.myBanner).getChildAt(0) as ViewPager
        assertEquals(server.rows("banners").count { it.get("place").asString == "home" }, bannerPager.adapter!!.count)
    }
}
