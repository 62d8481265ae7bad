/*
 * Tests MainAct's bottom bar and the header on its mine tab. The first test clicks through the
 * tabs, then checks four things: one fragment per tag, only the union fragment shown, the same
 * instance reused on return, and the union label's theme colour. It then checks that the config
 * fetched from the server fills AppSetting. The second signs in, changes the nickname on the
 * server and restarts the activity to see the header refresh, then clears the token and checks the
 * signed-out header.
 */
package com.sybelix.kldao.mvp.main

import android.widget.TextView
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
    fun bottomBarSwitchesTabsKeepingEachFragmentAndStoresTheConfig() {
        val main = launch(MainAct::class.java).get()
        val fm = main.supportFragmentManager
        // Five clicks that visit all four tabs, union twice, each followed by running the pending
        // fragment transactions.
        for (tab in listOf(R.id.ll_union, R.id.ll_video, R.id.ll_mine, R.id.ll_home, R.id.ll_union)) {
            main.findViewById<android.view.View>(tab).performClick()
            fm.executePendingTransactions()
        }
        // Five clicks leave exactly four tagged fragments, so revisiting a tab adds no duplicate.
        assertEquals(4, fm.fragments.count { it.tag in listOf(MainAct.HOME, MainAct.UNION, MainAct.VIDEO, MainAct.MINE) })
        val union = fm.findFragmentByTag(MainAct.UNION)!!
        assertFalse(union.isHidden)
        assertTrue(listOf(MainAct.HOME, MainAct.VIDEO, MainAct.MINE).all { fm.findFragmentByTag(it)!!.isHidden })
        main.findViewById<android.view.View>(R.id.ll_home).performClick()
        main.findViewById<android.view.View>(R.id.ll_union).performClick()
        fm.executePendingTransactions()
        // Leaving and returning to union gives back the same fragment instance.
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
        // A full pause-to-resume cycle is what makes the header reload the profile.
        controller.pause().stop().restart().start().resume()
        waitFor("new name") { name() == "新名字" }
        // With the token cleared, the header shows the signed-out text right after resume, with no
        // wait.
        SharedUtil.get().saveString("token", "")
        controller.pause().stop().restart().start().resume()
        assertEquals("未登录", name())
        assertEquals("--", main.findViewById<TextView>(R.id.tvIntegral).text.toString())
    }
}
