/*
 * Checks the two rankings of one activity: families and influence. Members 1 and 3 each get an
 * order for activity 1, so both lists hold 2 rows. Member 3 also gets a sign record with time 30
 * and ranks first among families. The second tab hides the family list and shows the influence
 * list, whose rows open the member's page with the id passed as a String.
 */
package com.sybelix.kldao.mvp.activity.teamranking

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.obj

class TeamRankingActTest : AppTest() {

    @Test
    fun familiesAndInfluenceOfTheSignedUpAreRanked() {
        // An order per member for activity 1 is what counts both members as signed up, so both
        // rankings include them.
        for (m in listOf(1, 3)) server.db.insert("orders", "order_id", obj("member_id" to m, "order_type" to 0, "activity_id" to 1, "pay_status" to 1))
        server.db.insert("signs", "sign_id", obj("member_id" to 3, "activity_id" to 1, "time" to 30, "date" to "2026-12-01"))
        val act = launch(TeamRankingAct::class.java, Bundle().apply { putInt("activity_id", 1) }).get()
        val families = act.findViewById<RecyclerView>(R.id.rl_teamRunkingList)
        // The adapter may still be null before the first answer arrives, so null is counted as 0.
        waitFor("families") { (families.adapter?.itemCount ?: 0) == 2 }
        assertTrue(texts(row(families, 0)).containsAll(listOf("乐乐妈", "30")))

        act.findViewById<DslTabLayout>(R.id.tabTop).getChildAt(1).performClick()
        val influence = act.findViewById<RecyclerView>(R.id.rl_yxlRunkingList)
        waitFor("influence") { (influence.adapter?.itemCount ?: 0) == 2 }
        assertEquals(View.GONE, families.visibility)
        assertTrue(texts(row(influence, 0)).contains("跑跑妈妈"))
        row(influence, 0).findViewById<View>(R.id.rl_teamBut).performClick()
        val open = nextStarted(act)!!
        assertEquals(UserInformationAct::class.java.name, open.component!!.className)
        assertEquals("1", open.bundle.getString("team_member_id"))
    }
}
