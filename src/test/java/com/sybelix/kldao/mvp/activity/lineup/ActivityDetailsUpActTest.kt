/*
 * Drives the activity detail screen against the test server. It signs in a seeded member, stores a
 * phone number, adds one draw record and opens activity 1. Once the detail, team list and draw
 * feed have loaded, it checks the draw counter and the draw feed text. It then checks that the
 * team row's button and the screen's own sign-up button both start CommodityListAct for a result,
 * and that only the team route carries a team id.
 */
package com.sybelix.kldao.mvp.activity.lineup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.commoditylist.CommodityListAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.obj

class ActivityDetailsUpActTest : AppTest() {

    @Test
    fun offlineActivitySignsUpThroughItsPackagesForItselfOrATeam() {
        signIn("seed-openid-2")
        SharedUtil.get().saveString("phone", "13800000002")
        // The feed line the test expects carries this draw's note field rather than its prize
        // field.
        server.db.insert("draws", "draw_id", obj("member_id" to 1, "activity_id" to 1, "prize" to "绘本", "note" to "实物奖品"))
        val act = launch(ActivityDetailsUpAct::class.java, Bundle().apply { putInt("activity_id", 1) }).get()
        val teams = act.findViewById<RecyclerView>(R.id.rl_team_list)
        // waitFor polls until the condition holds. All three views are tested together so that no
        // assertion below reads a view that is still empty.
        waitFor("detail, teams and draws") {
            act.findViewById<TextView>(R.id.tv_signNum).text.isNotEmpty() && (teams.adapter?.itemCount ?: 0) > 0 &&
                    act.findViewById<TextView>(R.id.tv_surplusNum).text.isNotEmpty()
        }
        assertEquals("剩余抽奖次数：0", act.findViewById<TextView>(R.id.tv_surplusNum).text.toString())
        assertTrue(texts(row(act.findViewById(R.id.mv_multi_text5), 0)).contains("恭喜跑跑妈妈抽中  实物奖品"))

        // Signing up through a team row passes that row's team_id, which is 1 here, to the package
        // list.
        row(teams, 0).findViewById<View>(R.id.tv_but).performClick()
        val join = shadowOf(act).nextStartedActivityForResult
        assertEquals(CommodityListAct::class.java.name, join.intent.component!!.className)
        assertEquals(1, join.intent.bundle.getInt("team_id"))

        act.findViewById<View>(R.id.tv_sign_up).performClick()
        val own = shadowOf(act).nextStartedActivityForResult
        assertEquals(CommodityListAct::class.java.name, own.intent.component!!.className)
        assertEquals(1, own.intent.bundle.getInt("activity_id"))
        // Bundle.getInt returns 0 for a missing key as well, so this holds whether the own sign-up
        // passes team_id 0 or leaves it out.
        assertEquals(0, own.intent.bundle.getInt("team_id"))
    }
}
