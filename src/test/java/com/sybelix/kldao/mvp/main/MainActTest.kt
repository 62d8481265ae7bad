package com.sybelix.kldao.mvp.main

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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

    @Test
    fun bottomBarSwitchesTabsKeepingEachFragmentAndStoresTheConfig() {
        AppSetting.share_title = ""
        AppSetting.agreement_link = ""
        val main = launch(MainAct::class.java).get()
        val fm = main.supportFragmentManager
        for (tab in listOf(R.id.ll_union, R.id.ll_video, R.id.ll_mine, R.id.ll_home, R.id.ll_union)) {
            main.findViewById<android.view.View>(tab).performClick()
            fm.executePendingTransactions()
        }
        assertEquals(4, fm.fragments.count { it.tag in listOf(MainAct.HOME, MainAct.UNION, MainAct.VIDEO, MainAct.MINE) })
        val union = fm.findFragmentByTag(MainAct.UNION)!!
        assertFalse(union.isHidden)
        assertTrue(listOf(MainAct.HOME, MainAct.VIDEO, MainAct.MINE).all { fm.findFragmentByTag(it)!!.isHidden })
        main.findViewById<android.view.View>(R.id.ll_home).performClick()
        main.findViewById<android.view.View>(R.id.ll_union).performClick()
        fm.executePendingTransactions()
        assertSame(union, fm.findFragmentByTag(MainAct.UNION))
        assertEquals(main.getColor(R.color.theme), main.findViewById<TextView>(R.id.tv_union).currentTextColor)
        waitFor("config") { AppSetting.share_title.isNotEmpty() }
        assertEquals("亲子打卡", AppSetting.share_title)
        assertTrue(AppSetting.agreement_link, AppSetting.agreement_link.startsWith(server.baseUrl))
    }

    @Test
    fun mineHeaderRefreshesOnReturnAndClearsWhenSignedOut() {
        signIn()
        val controller = launch(MainAct::class.java)
        val main = controller.get()
        main.findViewById<android.view.View>(R.id.ll_mine).performClick()
        val name = { main.findViewById<TextView>(R.id.tvName).text.toString() }
        waitFor("profile") { name().isNotEmpty() && name() != "未登录" }
        val token = SharedUtil.get().getString("token", "")
        server.db.t("members").first { it.get("token").asString == token }.addProperty("nickname", "新名字")
        controller.pause().stop().restart().start().resume()
        waitFor("new name") { name() == "新名字" }
        SharedUtil.get().saveString("token", "")
        controller.pause().stop().restart().start().resume()
        assertEquals("未登录", name())
        assertEquals("--", main.findViewById<TextView>(R.id.tvIntegral).text.toString())
    }
}
