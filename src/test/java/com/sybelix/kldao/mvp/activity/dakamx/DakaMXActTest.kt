/*
 * Tests a team's daily check-in detail list for one date. One RecyclerView serves three tabs: all
 * members, signed only and unsigned only. The first test inserts one sign for member 1 on team 1
 * on that date and reads each row's texts. The second test opens an unknown team without signing
 * in and expects the server's message.
 */
package com.sybelix.kldao.mvp.activity.dakamx

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.obj

class DakaMXActTest : AppTest() {

    private fun open(teamId: Int) =
        launch(DakaMXAct::class.java, Bundle().apply { putInt("team_id", teamId); putString("date", "2026-01-15") }).get()

    /**
     * Turns each row into the list of its visible texts, in layout order.
     */
    private fun shown(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { texts(row(list, it)) }

    @Test
    fun allSignedAndUnsignedMembersOfTheDay() {
        signIn("seed-openid-1")
        // The sign's date matches the date passed to open, which is what marks member 1 as signed
        // that day.
        server.db.insert("signs", "sign_id", obj("member_id" to 1, "team_id" to 1, "activity_id" to 1, "date" to "2026-01-15", "time" to 10))
        val act = open(1)
        val list = act.findViewById<RecyclerView>(R.id.rl_dakaList)
        val tabs = act.findViewById<ViewGroup>(R.id.tabTop)
        waitFor("all") { list.adapter!!.itemCount == 2 }
        // The signed member is listed first with a count of 1, and the other member second with 0.
        assertEquals(listOf(listOf("跑跑妈妈", "已打卡：1", "今日已签到"), listOf("乐乐妈", "已打卡：0", "今日未签到")), shown(list))

        tabs.getChildAt(1).performClick()
        waitFor("signed") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(listOf("跑跑妈妈", "已打卡：1", "今日已签到")), shown(list))

        tabs.getChildAt(2).performClick()
        // The row count alone would also match the signed tab, so the member's name is checked
        // too.
        waitFor("unsigned") { list.adapter!!.itemCount == 1 && shown(list)[0][0] == "乐乐妈" }
    }

    @Test
    fun anUnknownTeamShowsTheServerMessage() {
        val act = open(99)
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "团队不存在" }
        // The failed load adds no rows to the list.
        assertEquals(0, act.findViewById<RecyclerView>(R.id.rl_dakaList).adapter!!.itemCount)
    }
}
