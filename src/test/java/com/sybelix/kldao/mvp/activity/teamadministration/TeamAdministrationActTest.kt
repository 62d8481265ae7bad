/*
 * Drives the team-administration screen against the test server, signed in as member 1. The first
 * tab lists the teams that member leads, and the second tab lists the teams the member joined.
 * Tapping a led team starts the management screen for request 88 and reloads the list when that
 * screen returns. Tapping a joined team opens its details with type 0. Without sign-in, the
 * server's refusal shows as a toast and the list stays empty.
 */
package com.sybelix.kldao.mvp.activity.teamadministration

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.administration.AdministrationAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.obj

class TeamAdministrationActTest : AppTest() {

    @Test
    fun createdTeamsOpenTheirManagementAndJoinedTeamsTheirDetails() {
        signIn("seed-openid-1")
        // Makes member 1 a member of team 2, so the joined tab has exactly one row; team 1, which
        // member 1 leads, fills the first tab.
        server.db.insert("team_members", "team_mid", obj("team_id" to 2, "member_id" to 1))
        val act = launch(TeamAdministrationAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_teamList)
        waitFor("created teams") { list.adapter!!.itemCount == 1 }
        assertTrue(texts(row(list, 0)).containsAll(listOf("西湖跑团", "团长：跑跑妈妈", "城市：杭州市", "家庭：2/20")))
        row(list, 0).findViewById<View>(R.id.rl_teamBut).performClick()
        val admin = shadowOf(act).nextStartedActivityForResult
        assertEquals(AdministrationAct::class.java.name, admin.intent.component!!.className)
        assertEquals(88, admin.requestCode)
        assertEquals(1, admin.intent.bundle.getInt("team_id"))

        // Back from the management screen the list is read again.
        server.db.find("teams", "team_id", 1)!!.addProperty("team_name", "西湖亲子跑团")
        // The team is renamed on the server before the result is handed back, so the new name can
        // only appear if request 88 triggers a fresh fetch rather than reusing the old rows.
        shadowOf(act).receiveResult(admin.intent, 88, null)
        waitFor("reloaded") { list.adapter!!.itemCount == 1 && texts(row(list, 0)).contains("西湖亲子跑团") }

        act.findViewById<ViewGroup>(R.id.tabTop).getChildAt(1).performClick()
        waitFor("joined teams") { list.adapter!!.itemCount == 1 && texts(row(list, 0)).contains("南京读书会") }
        row(list, 0).findViewById<View>(R.id.rl_teamBut).performClick()
        val details = nextStarted(act)!!
        assertEquals(TeamDetailsAct::class.java.name, details.component!!.className)
        assertEquals(2, details.bundle.getInt("team_id"))
        // Type 0 marks details reached from the member's own teams; the public team list passes 1
        // instead, and the details screen's footer button depends on it.
        assertEquals(0, details.bundle.getInt("type"))
    }

    @Test
    fun withoutSignInTheServerRefuses() {
        val act = launch(TeamAdministrationAct::class.java).get()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertEquals(0, act.findViewById<RecyclerView>(R.id.rl_teamList).adapter!!.itemCount)
    }
}
