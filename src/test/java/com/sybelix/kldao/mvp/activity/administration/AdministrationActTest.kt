/*
 * Checks the team dashboard AdministrationAct for team 1. It covers the daily sign-in figures,
 * changing the day through a date picker, the screens its links open, and a reload when the team
 * edit screen returns with request code 88. sign inserts a sign-in row for team 1 and activity 1
 * on a given date, and the figures for a day come from those rows.
 */
package com.sybelix.kldao.mvp.activity.administration

import android.os.Bundle
import android.view.View
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.dakamx.DakaMXAct
import com.sybelix.kldao.mvp.activity.invitation.InvitationActivityAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.teamseting.TeamSetingHeadAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.day
import server.obj

class AdministrationActTest : AppTest() {

    private fun open(teamId: Int) = launch(AdministrationAct::class.java, Bundle().apply { putInt("team_id", teamId) }).get()

    private fun sign(member: Int, date: String) =
        server.db.insert("signs", "sign_id", obj("member_id" to member, "team_id" to 1, "activity_id" to 1, "date" to date, "time" to 10))

    @Test
    fun daysFiguresWithADatePickedAndTheLinksOfTheDashboard() {
        signIn("seed-openid-1")
        // Today only member 3 signs in; on 2026-01-15 members 1 and 3 both do.
        sign(3, day())
        sign(1, "2026-01-15")
        sign(3, "2026-01-15")
        val act = open(1)
        waitFor("today") { act.text(R.id.tv_team_name) == "西湖跑团" }
        assertEquals(day(), act.text(R.id.tv_time))
        assertEquals("杭州市", act.text(R.id.tv_city))
        // For today's sign-in: 1 of the team's 2 members signed in, shown as 1/2 and 50%.
        assertEquals("1/2", act.text(R.id.tv_teamNum))
        assertEquals("50%", act.text(R.id.tvDakal))
        assertEquals("1", act.text(R.id.tvPaiming))
        assertEquals("2", act.text(R.id.tvRenshu))

        act.findViewById<View>(R.id.rl_data).performClick()
        pickInDialog(2026, 1, 15)
        assertEquals("2026-01-15", act.text(R.id.tv_time))
        // On the picked day both members signed in, so 2/2 and 100%.
        waitFor("the picked day") { act.text(R.id.tv_teamNum) == "2/2" }
        assertEquals("100%", act.text(R.id.tvDakal))

        act.findViewById<View>(R.id.rl_dakaMingxi).performClick()
        val detail = nextStarted(act)!!
        assertEquals(DakaMXAct::class.java.name, detail.component!!.className)
        // The detail screen gets the picked day, not today.
        assertEquals("2026-01-15", detail.bundle.getString("date"))
        assertEquals(1, detail.bundle.getInt("team_id"))

        act.findViewById<View>(R.id.tv_teamSezhi).performClick()
        val edit = shadowOf(act).nextStartedActivityForResult
        assertEquals(TeamSetingHeadAct::class.java.name, edit.intent.component!!.className)
        assertEquals(88, edit.requestCode)
        assertEquals(1, edit.intent.bundle.getInt("team_id"))

        act.findViewById<View>(R.id.tv_yaoqing).performClick()
        val invite = nextStarted(act)!!
        assertEquals(InvitationActivityAct::class.java.name, invite.component!!.className)
        assertEquals(1, invite.bundle.getInt("activity_id"))

        act.findViewById<View>(R.id.tv_xiangqing).performClick()
        val team = nextStarted(act)!!
        assertEquals(TeamDetailsAct::class.java.name, team.component!!.className)
        assertEquals(0, team.bundle.getInt("type"))

        // Back from the edit screen the figures are read again for the same day.
        server.db.find("teams", "team_id", 1)!!.addProperty("team_name", "西湖亲子跑团")
        shadowOf(act).receiveResult(edit.intent, 88, null)
        waitFor("reloaded") { act.text(R.id.tv_team_name) == "西湖亲子跑团" }
        // The reload keeps the picked day, so the figures stay at 2/2.
        assertEquals("2/2", act.text(R.id.tv_teamNum))
    }

    @Test
    fun anUnknownTeamShowsTheServerMessage() {
        val act = open(99)
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "团队不存在" }
        // After the refusal, the figure views stay empty.
        assertEquals("", act.text(R.id.tv_teamNum))
    }
}
