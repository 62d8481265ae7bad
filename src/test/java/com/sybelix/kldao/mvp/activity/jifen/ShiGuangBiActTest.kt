package com.sybelix.kldao.mvp.activity.jifen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.shoppingmall.ShoppingMallAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.obj

/**
 * Tests the points ledger screen, which has income and expense tabs over one list, a balance, and
 * buttons to the rules page and the shop. Rows go into score_log before launch, and their
 * direction picks the tab. The balance shown comes from the seeded member, since 10 in and 100 out
 * could not give 120. The second test makes one load-more fail by pointing the base URL system
 * property at a closed port, then checks that the same page is requested again.
 */
class ShiGuangBiActTest : AppTest() {

    @Test
    fun showsThePointsLedgerByTabAndOpensTheRulesAndTheShop() {
        signInWithProfile()
        server.db.insert("score_log", "id", obj("member_id" to 1, "score" to "10", "direction" to "income", "desc" to "报名春季亲子跑", "create_at" to "2026-01-10"))
        server.db.insert("score_log", "id", obj("member_id" to 1, "score" to "100", "direction" to "expense", "desc" to "兑换儿童水杯", "create_at" to "2026-01-11"))
        val act = launch(ShiGuangBiAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_sgbList)
        val tabs = act.findViewById<ViewGroup>(R.id.tabTopsgb)
        assertEquals(listOf("获得", "消费"), texts(tabs))
        // Income rows show with a plus sign, and the expense row stays off this tab.
        waitFor("income") { list.adapter!!.itemCount == 1 && texts(list).contains("+10") }
        assertEquals("120", act.findViewById<TextView>(R.id.tv_sgbNum).text.toString())

        tabs.getChildAt(1).performClick()
        // The expense tab prints the amount with a minus sign.
        waitFor("expense only") { list.adapter!!.itemCount == 1 && texts(list).contains("-100") }

        act.findViewById<View>(R.id.tv_guize).performClick()
        val rules = nextStarted(act)!!
        assertEquals(HtmlPageAct::class.java.name, rules.component!!.className)
        // type 1 and the rules URL under the server base are the extras HtmlPageAct is opened
        // with.
        assertEquals(1, rules.bundle.getInt("type"))
        assertEquals(server.baseUrl + "rules/score", rules.bundle.getString("url"))
        act.findViewById<View>(R.id.tv_shangcheng).performClick()
        assertEquals(ShoppingMallAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun aLoadMoreThatFailsIsAskedForAgain() {
        signInWithProfile()
        // Eleven rows fill one page of ten with one left over; %02d keeps the day two digits wide.
        for (day in 1..11) server.db.insert("score_log", "id", obj("member_id" to 1, "score" to "1", "direction" to "income", "desc" to "打卡", "create_at" to "2026-01-%02d".format(day)))
        val act = launch(ShiGuangBiAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_sgbList)
        val layout = act.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The first page holds ten rows, so one remains for load-more.
        waitFor("first page") { list.adapter!!.itemCount == 10 }

        // The network is down for one load-more: nothing listens on port 1.
        val base = System.getProperty("kldao.baseUrl")
        // The change takes effect for the next load, so the screen resolves this property when it
        // makes a request.
        System.setProperty("kldao.baseUrl", "http://127.0.0.1:1/")
        try {
            pullUp(layout)
            waitFor("failed load-more") { ShadowToast.getTextOfLatestToast() == "连接失败" }
        } finally {
            // Restoring the property in finally lets later requests and tests reach the server
            // even if the wait fails.
            System.setProperty("kldao.baseUrl", base)
        }
        pullUp(layout)
        // Eleven rows means the failed page was fetched again, neither skipped nor added twice.
        waitFor("second page") { list.adapter!!.itemCount == 11 }
    }
}
