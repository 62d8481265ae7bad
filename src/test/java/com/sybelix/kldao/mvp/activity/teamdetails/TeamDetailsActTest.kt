/*
 * Checks the team-details screen, which is opened with a team_id and a type. The info tab shows
 * seeded team 1, and the second tab lists the team's moments with like, follow and report. Type 1
 * (from the team list) makes the footer button start sign-up for request 1010, while type 0 (from
 * one's own teams) makes it go back to the team administration list. The manage link shows only
 * for the leader. Server refusals appear as toasts and leave counts and tables unchanged.
 */
package com.sybelix.kldao.mvp.activity.teamdetails

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.administration.AdministrationAct
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct
import com.sybelix.kldao.mvp.activity.teamadministration.TeamAdministrationAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TeamDetailsActTest : AppTest() {

    /**
     * Both extras are always set. The wait for the filled title happens only for team 1, because
     * other ids, such as 99, are expected to fail and never get a title.
     */
    private fun open(teamId: Int, type: Int): TeamDetailsAct {
        val act = launch(TeamDetailsAct::class.java, Bundle().apply { putInt("team_id", teamId); putInt("type", type) }).get()
        if (teamId == 1) waitFor("detail") { act.findViewById<TextView>(R.id.tv_teamDetailsTitle).text.toString() == "西湖跑团" }
        return act
    }

    /** Gives the seed's leader (member 1) an avatar, the one setData compares with the signed-in member's. */
    private fun leaderAvatar() = (server.baseUrl + "files/leader.png").also { server.db.find("members", "member_id", 1)!!.addProperty("headimgurl", it) }

    /**
     * Looks up the member_id of the server row that holds the token returned by signIn.
     */
    private fun meId(token: String) = server.rows("members").first { it.get("token").asString == token }.get("member_id").asInt

    @Test
    fun detailShowsTheTeamAndJoinOpensTheSignUp() {
        signIn()
        val act = open(1, 1)
        // A newly signed-in member opening with type 1 sees neither the photo nor the manage link;
        // in the leader test below, both become visible.
        assertEquals(View.GONE, act.findViewById<View>(R.id.team_detailPhoto).visibility)
        assertEquals("杭州市", act.text(R.id.tv_TeamDetailsCity))
        assertEquals("团长：跑跑妈妈", act.text(R.id.tv_teamHeadName))
        assertEquals("2个家庭", act.text(R.id.tv_numJT))
        assertEquals("每周六早上西湖边跑步", act.text(R.id.tv_jianjie))
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_teamGuanli).visibility)

        act.findViewById<View>(R.id.rl_teamMenber).performClick()
        val members = nextStarted(act)!!
        assertEquals(TeamListAct::class.java.name, members.component!!.className)
        // activityType 3 puts the team-list screen in its team-members mode, and team_id picks
        // which team.
        assertEquals(3, members.bundle.getInt("activityType"))
        assertEquals(1, members.bundle.getInt("team_id"))

        assertEquals("加入团队", act.text(R.id.tv_teamAdd))
        act.findViewById<View>(R.id.tv_teamAdd).performClick()
        val join = shadowOf(act).nextStartedActivityForResult
        assertEquals(SignUpiAct::class.java.name, join.intent.component!!.className)
        assertEquals(1010, join.requestCode)
        // The sign-up screen receives the team's activity, which is activity 1 for seed team 1,
        // together with the team id.
        assertEquals(1, join.intent.bundle.getInt("activity_id"))
        assertEquals(1, join.intent.bundle.getInt("team_id"))
    }

    @Test
    fun theLeaderManagesAndAMemberFromMyTeamsGoesBackToTheList() {
        signIn("seed-openid-1")
        // Stores the leader's avatar as the local headimgurl while signed in as member 1, so the
        // screen takes the viewer for the leader.
        SharedUtil.get().saveString("headimgurl", leaderAvatar())
        val act = open(1, 0)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.team_detailPhoto).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_teamGuanli).visibility)
        act.findViewById<View>(R.id.tv_teamGuanli).performClick()
        val admin = shadowOf(act).nextStartedActivityForResult
        assertEquals(AdministrationAct::class.java.name, admin.intent.component!!.className)
        assertEquals(88, admin.requestCode)
        assertEquals(1, admin.intent.bundle.getInt("team_id"))

        // With type 0 the same footer button reads as a link back to the team list and starts
        // TeamAdministrationAct.
        assertEquals("团队列表", act.text(R.id.tv_teamAdd))
        act.findViewById<View>(R.id.tv_teamAdd).performClick()
        assertEquals(TeamAdministrationAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun momentsLikeFollowAndReport() {
        val me = meId(signIn())
        val act = open(1, 1)
        val tabs = act.findViewById<ViewGroup>(R.id.tabTopTeam)
        // The second tab swaps the info block (ll_teamMsg) for the moments list, which also hides
        // the info rows inside it.
        tabs.getChildAt(1).performClick()
        val moments = act.findViewById<RecyclerView>(R.id.rl_teamDongtai)
        assertEquals(View.VISIBLE, moments.visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_teamMsg).visibility)
        assertFalse("the info rows go with their tab", act.findViewById<View>(R.id.tv_jianjie).isShown)
        waitFor("moments") { moments.adapter!!.itemCount == 1 }
        val row = row(moments, 0)
        assertTrue(texts(row).contains("今天和孩子跑完了3公里！"))

        // The like is checked twice: on screen, where the count goes from 0 to 1, and on the
        // server, as a likes row linking this member to moment 1.
        row.findViewById<View>(R.id.ll_give).performClick()
        waitFor("liked") { row.findViewById<TextView>(R.id.tv_give).text.toString() == "1" }
        assertTrue(server.rows("likes").any { it.get("member_id").asInt == me && it.get("moment_id").asInt == 1 })

        row.findViewById<View>(R.id.tv_follow).performClick()
        // Row 0 is looked up again instead of reusing row, so the check still finds the right view
        // if the adapter rebinds after the follow.
        waitFor("followed") { row(moments, 0).findViewById<TextView>(R.id.tv_follow).text.toString() == "已关注" }
        assertTrue(follows(me, 1))

        row(moments, 0).findViewById<View>(R.id.rl_setting).performClick()
        // tvSave in the report dialog confirms the report. The server then writes a reports row,
        // and the toast announces success.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSave).performClick()
        waitFor("reported") { ShadowToast.getTextOfLatestToast() == "举报成功" }
        assertTrue(server.rows("reports").any { it.get("member_id").asInt == me && it.get("moment_id").asInt == 1 })
    }

    @Test
    fun rulesPageOpensOnlyWhenTheActivityHasOne() {
        val act = open(1, 1)
        assertEquals("完成3公里即可获得完赛证书", act.text(R.id.tv_sign_gz1))
        // view5 opens the rules page only if the activity has a rules link. The seed activity has
        // none, so nothing is started.
        act.findViewById<View>(R.id.view5).performClick()
        assertEquals(null, nextStarted(act))

        // The link is added on the server and a fresh screen is opened, because the link is read
        // when the screen loads. It is passed on as url, with type 4.
        server.db.find("activities", "activity_id", 1)!!.addProperty("activity_rule_link", "http://rules.example/1")
        val withRules = open(1, 1)
        withRules.findViewById<View>(R.id.view5).performClick()
        val page = nextStarted(withRules)!!
        assertEquals(HtmlPageAct::class.java.name, page.component!!.className)
        assertEquals(4, page.bundle.getInt("type"))
        assertEquals("http://rules.example/1", page.bundle.getString("url"))
    }

    @Test
    fun failedAnswersShowAMessageAndChangeNothing() {
        // There is no team 99, so the detail request fails and the server's message is shown.
        open(99, 1)
        waitFor("missing team") { ShadowToast.getTextOfLatestToast() == "团队不存在" }

        val act = open(1, 1)
        act.findViewById<ViewGroup>(R.id.tabTopTeam).getChildAt(1).performClick()
        val moments = act.findViewById<RecyclerView>(R.id.rl_teamDongtai)
        waitFor("moments") { moments.adapter!!.itemCount == 1 }
        val row = row(moments, 0)
        // No one is signed in for this test, so the like is refused: the count stays 0 and no
        // likes row is written.
        row.findViewById<View>(R.id.ll_give).performClick()
        waitFor("like refused") { ShadowToast.getTextOfLatestToast() == "点赞失败！" }
        assertEquals("0", row.findViewById<TextView>(R.id.tv_give).text.toString())
        assertTrue(server.rows("likes").isEmpty())
    }
}
