/*
 * Tests the home tab inside MainAct. homeLoaded launches it and waits until both the activity and
 * member lists have items. The first test adds a third category with one activity and checks the
 * banner count. It then checks that a banner, a category header, two activity cards and an article
 * each start the expected screen with the expected "bundle" extras. The second covers the three
 * tabTop tabs (teams, leaders, members): which list is visible, what tv_more says, and what each
 * row and tv_more start.
 */
package com.sybelix.kldao.mvp.main.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.ActivityDetailsAct
import com.sybelix.kldao.mvp.activity.activityList.ActivityListAct
import com.sybelix.kldao.mvp.activity.lineup.ActivityDetailsUpAct
import com.sybelix.kldao.mvp.activity.teamdetails.TeamDetailsAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.main.MainAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.obj

class HomeFragmentTest : AppTest() {

    /**
     * Asserts the started class and returns its "bundle" extra, or an empty Bundle so that reads
     * give defaults.
     */
    private fun Intent.opened(cls: Class<*>): android.os.Bundle {
        assertEquals(cls.name, component!!.className)
        return getBundleExtra("bundle") ?: android.os.Bundle()
    }

    private fun homeLoaded(): MainAct {
        val main = launch(MainAct::class.java).get()
        // Both lists are waited on, since the later checks read rows from each.
        waitFor("home data") { main.findViewById<RecyclerView>(R.id.rcvActivitys).adapter!!.itemCount > 0 &&
                main.findViewById<RecyclerView>(R.id.rcvMember).adapter!!.itemCount > 0 }
        return main
    }

    @Test
    fun bannerCategoriesActivitiesAndArticlesOpenTheirScreens() {
        // A third category whose activities are held offline (cate_id "3").
        server.db.insert("categories", "cate_id", obj("cate_id" to "3", "cate_name" to "线下活动", "desc" to ""))
        // The inserted row is kept so its activity_id can be compared at the ActivityDetailsUpAct
        // check.
        val camp = server.db.insert("activities", "activity_id", obj("cate_id" to "3", "activity_name" to "亲子露营",
            "start_date" to 1767225600, "end_date" to 4102444799, "sign_start_date" to 1767225600, "sign_end_date" to 4102444799))
        val main = homeLoaded()
        val shown = texts(main.window.decorView)
        // The collected texts are the failure message, so a miss shows what was on screen.
        assertTrue(shown.toString(), shown.contains("亲子运动") && shown.contains("亲子阅读"))
        val pager = main.findViewById<XBanner>(R.id.myBanner).getChildAt(0) as ViewPager
        // One pager page per banner row whose place is "home".
        assertEquals(server.rows("banners").count { it.get("place").asString == "home" }, pager.adapter!!.count)
        (pager.getChildAt(0)).performClick()
        val banner = server.rows("banners").first { it.get("place").asString == "home" }
        nextStarted(main)!!.opened(HtmlPageAct::class.java).let {
            // A banner opens HtmlPageAct with type 3 and that banner's url.
            assertEquals(3, it.getInt("type")); assertEquals(banner.get("url").asString, it.getString("url"))
        }
        val activitys = main.findViewById<RecyclerView>(R.id.rcvActivitys)
        row(activitys, 1).findViewById<View>(R.id.rl_activity_click).performClick()
        // The header of category row 1 opens ActivityListAct with possion 1, the row's position.
        assertEquals(1, nextStarted(main)!!.opened(ActivityListAct::class.java).getInt("possion"))
        val first = row(row(activitys, 0).findViewById(R.id.rcvHomeActivitys), 0)
        assertEquals("春季亲子跑", first.findViewById<TextView>(R.id.activiyt_name).text.toString())
        first.findViewById<View>(R.id.rlActivityItem).performClick()
        // An activity in the first category opens ActivityDetailsAct. The one in category "3"
        // opens ActivityDetailsUpAct instead, so the category chooses the detail screen.
        assertEquals(1, nextStarted(main)!!.opened(ActivityDetailsAct::class.java).getInt("activity_id"))
        row(row(activitys, 2).findViewById(R.id.rcvHomeActivitys), 0).findViewById<View>(R.id.rlActivityItem).performClick()
        assertEquals(camp.get("activity_id").asInt, nextStarted(main)!!.opened(ActivityDetailsUpAct::class.java).getInt("activity_id"))
        row(main.findViewById(R.id.rcvArticles), 1).findViewById<View>(R.id.list_story).performClick()
        // Article row 1 opens HtmlPageAct with type 2 and the articles/2 URL.
        nextStarted(main)!!.opened(HtmlPageAct::class.java).let {
            assertEquals(2, it.getInt("type")); assertEquals(server.baseUrl + "articles/2", it.getString("url"))
        }
    }

    @Test
    fun teamLeaderAndInfluenceTabsOpenTeamsMembersAndTheFullLists() {
        val main = homeLoaded()
        // tv_jiatNum shows the number of member rows on the server.
        assertEquals(server.rows("members").size.toString(), main.findViewById<TextView>(R.id.tv_jiatNum).text.toString())
        val teams = main.findViewById<RecyclerView>(R.id.rcvTeam)
        // The teams tab is shown first, with the leader and member lists gone.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(teams, main.findViewById(R.id.rcvMonitors), main.findViewById<View>(R.id.rcvMember)).map { it.visibility })
        assertEquals("查看所有亲子团", main.findViewById<TextView>(R.id.tv_more).text.toString())
        assertEquals(server.rows("teams").size, teams.adapter!!.itemCount)
        val team = row(teams, 0)
        // The team row is matched by its shown name, so the test does not depend on list order.
        val teamId = server.rows("teams").first { it.get("team_name").asString == team.findViewById<TextView>(R.id.tv_team_name).text.toString() }
        team.findViewById<View>(R.id.rl_teamBut).performClick()
        nextStarted(main)!!.opened(TeamDetailsAct::class.java).let {
            // A team opens TeamDetailsAct with its team_id and type 1.
            assertEquals(teamId.get("team_id").asInt, it.getInt("team_id")); assertEquals(1, it.getInt("type"))
        }
        val tabs = main.findViewById<ViewGroup>(R.id.tabTop)
        tabs.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rcvMonitors).visibility)
        assertEquals(View.GONE, teams.visibility)
        assertEquals("查看所有团长", main.findViewById<TextView>(R.id.tv_more).text.toString())
        val leader = row(main.findViewById(R.id.rcvMonitors), 0)
        leader.findViewById<View>(R.id.ll_TeamHeadAll).performClick()
        // Leader row 0 opens UserInformationAct with team_member_id "1".
        assertEquals("1", nextStarted(main)!!.opened(UserInformationAct::class.java).getString("team_member_id"))
        tabs.getChildAt(2).performClick()
        val members = main.findViewById<RecyclerView>(R.id.rcvMember)
        assertEquals(View.VISIBLE, members.visibility)
        row(members, 0).findViewById<View>(R.id.ll_TeamHeadAll).performClick()
        val id = nextStarted(main)!!.opened(UserInformationAct::class.java).getString("team_member_id")!!
        // The member id sent is matched to a server row whose nickname must equal the row's shown
        // name.
        assertEquals(server.rows("members").first { it.get("member_id").asString == id }.get("nickname").asString,
            row(members, 0).findViewById<TextView>(R.id.tv_user_name).text.toString())
        main.findViewById<View>(R.id.tv_more).performClick()
        // On the members tab, tv_more opens TeamListAct with activityType 2.
        assertEquals(2, nextStarted(main)!!.opened(TeamListAct::class.java).getInt("activityType"))
    }
}
