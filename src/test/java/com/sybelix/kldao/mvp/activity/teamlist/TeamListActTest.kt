/*
 * Covers the four modes of the team-list screen, chosen by the activityType extra: 0 pages through
 * all teams, 1 lists team leaders, 2 ranks members by influence, and 3 lists one team's members.
 * All four fill the same rl_teamList, and the tests wait for the server's answer before reading
 * any rows. Follow buttons add and remove follow rows on the server. Failures show the server's
 * message as a toast and change nothing.
 */
package com.sybelix.kldao.mvp.activity.teamlist

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.obj

class TeamListActTest : AppTest() {

    /**
     * teamId matters for mode 3, which lists one team's members; the other modes pass the default
     * 0.
     */
    private fun open(type: Int, teamId: Int = 0) =
        launch(TeamListAct::class.java, Bundle().apply { putInt("activityType", type); putInt("team_id", teamId) }).get()

    private fun list(act: TeamListAct) = act.findViewById<RecyclerView>(R.id.rl_teamList)

    private fun refreshLayout(act: TeamListAct) = act.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTeam)

    /** Pulls the list up as the user does: the layout's load-more callback, while loading more is on. */
    private fun loadMore(act: TeamListAct) {
        // Pulling up while load-more is off would do nothing. This guard makes a wrongly ended
        // paging fail here instead of as a timed-out wait.
        assertTrue(refreshLayout(act).loadMoreOn())
        pullUp(refreshLayout(act))
    }

    @Test
    fun teamsPageOnAndOpenTheirDetails() {
        // Added to the 2 seeded teams this gives 13. With pages of 10 that means one full page,
        // then 3 more rows, then an empty page.
        for (n in 1..11) server.db.insert("teams", "team_id", obj("activity_id" to 1, "team_name" to "团队$n", "monitor_id" to 2, "photos" to listOf<String>()))
        val act = open(0)
        assertEquals("团队列表", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        waitFor("first page") { list(act).adapter!!.itemCount == 10 }
        assertTrue(texts(row(list(act), 0)).containsAll(listOf("西湖跑团", "杭州市", "团长：跑跑妈妈", "家庭：2/20")))
        loadMore(act)
        waitFor("second page") { list(act).adapter!!.itemCount == 13 }
        loadMore(act)
        // The third pull returns no rows, which switches load-more off and leaves the count at 13.
        waitFor("paging ends on an empty page") { !refreshLayout(act).loadMoreOn() }
        assertEquals(13, list(act).adapter!!.itemCount)

        row(list(act), 0).findViewById<View>(R.id.rl_teamBut).performClick()
        val next = nextStarted(act)!!
        assertEquals(TeamDetailsAct::class.java.name, next.component!!.className)
        assertEquals(1, next.bundle.getInt("team_id"))
        // Type 1 tells the details screen it was reached from the public list, so its footer
        // offers joining the team.
        assertEquals(1, next.bundle.getInt("type"))
    }

    @Test
    fun leadersFollowAndUnfollowButNotThemselves() {
        signIn("seed-openid-1")
        val act = open(1)
        waitFor("leaders") { list(act).adapter!!.itemCount == 2 }
        // The signed-in member 1 is the leader in row 0, so their own row has no follow button;
        // row 1 is the other seeded leader.
        assertEquals(View.GONE, row(list(act), 0).findViewById<View>(R.id.tv_guanzhu).visibility)
        val follow = row(list(act), 1).findViewById<TextView>(R.id.tv_guanzhu)
        assertTrue(texts(row(list(act), 1)).contains("小书虫爸爸"))
        assertEquals("+关注", follow.text.toString())
        follow.performClick()
        waitFor("followed") { follow.text.toString() == "已关注" }
        // follows(1, 2) checks the server for a follow row from member 1 to member 2. The second
        // tap must remove that row again.
        assertTrue(follows(1, 2))
        follow.performClick()
        waitFor("unfollowed") { follow.text.toString() == "+关注" }
        assertFalse(follows(1, 2))
    }

    @Test
    fun influenceRankingShowsScoresAndOpensTheMember() {
        // A single follow of member 3 gives that member a score of 1, which puts them first in the
        // ranking.
        server.db.insert("follows", "follow_id", obj("member_id" to 1, "followed_id" to 3))
        val act = open(2)
        assertEquals("百佳影响力榜", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        waitFor("ranking") { list(act).adapter!!.itemCount == 3 }
        val first = row(list(act), 0)
        assertTrue(texts(first).containsAll(listOf("乐乐妈", "1分")))
        first.findViewById<View>(R.id.ll_TeamHeadAll).performClick()
        val next = nextStarted(act)!!
        assertEquals(UserInformationAct::class.java.name, next.component!!.className)
        // team_member_id is passed as a String, unlike the Int team_id extras.
        assertEquals("3", next.bundle.getString("team_member_id"))
    }

    @Test
    fun teamMembersListTheLeaderFirstAndFollow() {
        val me = signIn()
        val meId = server.rows("members").first { it.get("token").asString == me }.get("member_id").asInt
        val act = open(3, 1)
        waitFor("members") { list(act).adapter!!.itemCount == 2 }
        val leader = row(list(act), 0)
        assertTrue(texts(leader).contains("跑跑妈妈"))
        // tv_userZcheng marks the leader, who is listed first; the other member's row hides it.
        assertEquals(View.VISIBLE, leader.findViewById<View>(R.id.tv_userZcheng).visibility)
        val member = row(list(act), 1)
        assertEquals(View.GONE, member.findViewById<View>(R.id.tv_userZcheng).visibility)
        member.findViewById<TextView>(R.id.tv_guanzhu).performClick()
        waitFor("followed") { member.findViewById<TextView>(R.id.tv_guanzhu).text.toString() == "已关注" }
        assertTrue(follows(meId, 3))
    }

    @Test
    fun failedAnswersShowTheServerMessage() {
        // Team 99 is unknown, so mode 3 shows the server's message. Its list stays empty, which
        // the last line checks.
        val act = open(3, 99)
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "团队不存在" }

        val leaders = open(1)
        waitFor("leaders") { list(leaders).adapter!!.itemCount == 2 }
        val follow = row(list(leaders), 0).findViewById<TextView>(R.id.tv_guanzhu)
        // No one is signed in, so the follow is refused and the button keeps its text.
        follow.performClick()
        waitFor("not signed in") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertEquals("+关注", follow.text.toString())
        assertEquals(0, list(act).adapter!!.itemCount)
    }
}
