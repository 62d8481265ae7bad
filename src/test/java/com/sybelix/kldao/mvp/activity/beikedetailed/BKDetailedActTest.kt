/*
 * Drives the coin ledger screen against the in-process test server. Rows go into coin_log before
 * launch, and the assertions read both the screen's views and the server tables afterwards. Each
 * test signs in with a profile first, because the balance figures shown come from that seeded
 * member rather than from the rows added here. One RecyclerView serves two tabs: the first lists
 * cate_id 1 rows and the second cate_id 2 rows. The second tab loads its rows only when a load is
 * requested.
 */
package com.sybelix.kldao.mvp.activity.beikedetailed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.jifen.ShiGuangBiAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.obj

class BKDetailedActTest : AppTest() {

    /**
     * Adds a 1.00 income row for member 1; cate picks the tab the row belongs to, 1 for the first
     * tab and 2 for the withdrawals tab.
     */
    private fun log(desc: String, cate: Int) = server.db.insert("coin_log", "id", obj("member_id" to 1, "coin" to "1.00", "direction" to "income",
        "action" to "邀请", "desc" to desc, "cate_id" to cate, "detail_id" to 0, "create_at" to "2026-01-10 10:00:00"))

    @Test
    fun showsTheLedgerTabsAndWithdrawsTheBalance() {
        signInWithProfile()
        log("邀请好友报名", 1); log("邀请好友打卡", 1); log("提现1.00", 2)
        val act = launch(BKDetailedAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_withdrawalList)
        // Three rows were inserted but only the two with cate 1 belong on the first tab, so a
        // count of 2 also proves the withdrawal row is filtered out.
        waitFor("ledger") { list.adapter!!.itemCount == 2 }
        // Three rows of 1.00 would sum to 3.00, so 12.00 can only come from the seeded member.
        assertEquals("12.00", act.findViewById<TextView>(R.id.tv_bonus).text.toString())
        assertEquals("120", act.findViewById<TextView>(R.id.tv_sgMoney).text.toString())
        // Both rows share one create_at, yet the later insert is listed first, so rows with equal
        // timestamps appear newest row first.
        assertEquals(listOf("邀请好友打卡", "邀请好友报名"), texts(list).filter { it.startsWith("邀请") })

        (act.findViewById<ViewGroup>(R.id.tabTopDetaile)).getChildAt(1).performClick()
        // After the switch the list shows its empty view even though a cate 2 row exists, because
        // the new tab waits for a pull before loading.
        waitFor("withdrawals tab (not loaded yet)") { list.findViewById<View>(R.id.tv_notData) != null }

        act.findViewById<View>(R.id.tv_with).performClick()
        waitFor("withdrawn") { ShadowToast.getTextOfLatestToast() == "提现申请已提交" }
        // Withdrawing takes the whole balance, which leaves the member's coin at 0.00 on the
        // server.
        assertEquals("0.00", member(1).get("coin").asString)
        act.findViewById<View>(R.id.tv_btSGdetailed).performClick()
        assertEquals(ShiGuangBiAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun withdrawingBeforeTheLedgerHasLoadedIsRefused() {
        signInWithProfile()
        // Zeroing the balance before launch leaves the withdraw button with nothing to draw.
        server.db.find("members", "member_id", 1)!!.addProperty("coin", "0.00")
        val act = launch(BKDetailedAct::class.java).get()
        waitFor("loaded") { act.findViewById<TextView>(R.id.tv_bonus).text.toString() == "0.00" }
        act.findViewById<View>(R.id.tv_with).performClick()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "请输入提现金额" }
        // No cate 2 row was written, so the refusal happens before any request creates a
        // withdrawal.
        assertEquals(0, server.rows("coin_log").count { it.get("cate_id").asInt == 2 })
    }

    @Test
    fun loadingMoreOnTheOtherTabStartsAtItsFirstPage() {
        signInWithProfile()
        log("邀请好友报名", 1); log("提现1.00", 2)
        val act = launch(BKDetailedAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_withdrawalList)
        waitFor("ledger") { texts(list).contains("邀请好友报名") }
        (act.findViewById<ViewGroup>(R.id.tabTopDetaile)).getChildAt(1).performClick()
        pullUp(act.findViewById(R.id.refreshLayout))
        waitFor("withdrawals") { texts(list).contains("提现1.00") }
        // Only the withdrawal remains, so the pull on the new tab asked for that tab's first page
        // rather than continuing the first tab's paging and appending to its rows.
        assertEquals(listOf("提现1.00"), texts(list).filter { it.startsWith("提现") || it.startsWith("邀请") })
    }
}
