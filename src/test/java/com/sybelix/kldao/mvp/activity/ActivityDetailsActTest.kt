/*
 * Exercises the activity list and ActivityDetailsAct against the seeded test server. It covers
 * listing by category, the detail page with its countdown and tabs, liking, following and
 * reporting moments, the lucky draw, the sign-up path and the reload after coming back from
 * sign-up. details opens the page for an activity id and returns only once the sign-up count is
 * shown; each detail test relies on that before reading other views. paidSignUp writes an order
 * row straight into the server database, so the page sees a paid sign-up without any payment step.
 */
package com.sybelix.kldao.mvp.activity

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.about_login.BindingPhoneAct
import com.sybelix.kldao.mvp.activity.activityList.ActivityListAct
import com.sybelix.kldao.mvp.activity.myprize.MyPrizeiAct
import com.sybelix.kldao.mvp.activity.sign.SignUpiAct
import com.sybelix.kldao.mvp.activity.teamlist.TeamListAct
import com.sybelix.kldao.mvp.activity.teamranking.TeamRankingAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj
import java.time.Duration

class ActivityDetailsActTest : AppTest() {

    private fun details(activityId: Int): ActivityDetailsAct {
        val act = launch(ActivityDetailsAct::class.java, Bundle().apply { putInt("activity_id", activityId) }).get()
        waitFor("detail") { act.findViewById<TextView>(R.id.tv_signNum).text.isNotEmpty() }
        return act
    }

    /**
     * Clicks a DslTabLayout child by position. The tests below use 1 for teams, 2 for moments and
     * 3 for the draw.
     */
    private fun tab(act: ActivityDetailsAct, index: Int) = act.findViewById<DslTabLayout>(R.id.tabTop).getChildAt(index).performClick()

    /** A paid sign-up of the member to the activity (what a payment leaves), worth one draw. */
    private fun paidSignUp(member: Int, activityId: Int) {
        // Each such row adds one draw: two rows inserted for member 3 give a remaining count of 2
        // in the lucky-draw test.
        server.db.insert("orders", "order_id", obj("member_id" to member, "order_type" to 0, "activity_id" to activityId, "team_id" to 0, "pay_status" to 1))
    }

    @Test
    fun listShowsTheActivitiesOfTheChosenCategoryAndOpensOne() {
        // The category is passed under the key "possion".
        val list = launch(ActivityListAct::class.java, Bundle().apply { putInt("possion", 1) }).get()
        val rows = list.findViewById<RecyclerView>(R.id.rl_dakaList)
        waitFor("activities") { (rows.adapter?.itemCount ?: 0) > 0 }
        // Category 1 holds a single activity. The first title row widens the list to all
        // activities, two of them, and the second of those has id 3.
        assertEquals(listOf("21天阅读打卡"), (0 until rows.adapter!!.itemCount).map { texts(row(rows, it))[0] })
        row(list.findViewById(R.id.rl_titleList), 0).findViewById<View>(R.id.ll_titleAll).performClick()
        assertEquals(2, rows.adapter!!.itemCount)
        row(rows, 1).findViewById<View>(R.id.rlActivityItem).performClick()
        val next = nextStarted(list)!!
        assertEquals(ActivityDetailsAct::class.java.name, next.component!!.className)
        assertEquals(3, next.bundle.getInt("activity_id"))
    }

    @Test
    fun detailShowsDescriptionCountdownMembersTeamsAndMoments() {
        signIn("seed-openid-1")
        val act = details(1)
        // The description goes into the WebView through loadDataWithBaseURL, so it is checked from
        // the last data loaded that way.
        assertTrue(shadowOf(act.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("3公里亲子跑"))
        // Idling 1.1 s lets the countdown update before the remaining-time text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(act.findViewById<TextView>(R.id.tv_signTime).text.contains("天"))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.details_user_pic2).visibility)
        // For this member the head button shows the invite label, not the apply label seen in the
        // sign-up test for member 3.
        assertEquals("邀请团员", act.findViewById<TextView>(R.id.tv_Head).text.toString())
        row(act.findViewById(R.id.rl_lists), 1).findViewById<View>(R.id.rivCover).performClick()
        val ranking = nextStarted(act)!!
        assertEquals(TeamRankingAct::class.java.name, ranking.component!!.className)
        assertEquals(1, ranking.bundle.getInt("activity_id"))

        tab(act, 1)
        val teams = act.findViewById<RecyclerView>(R.id.rl_team_list)
        waitFor("teams") { teams.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, teams.visibility)
        assertTrue(texts(row(teams, 0)).contains("西湖跑团"))
        tab(act, 2)
        val moments = act.findViewById<RecyclerView>(R.id.rl_dynamic_list)
        assertEquals(View.VISIBLE, moments.visibility)
        // Switching to the moments tab hides the team list.
        assertEquals(View.GONE, teams.visibility)
        assertTrue(texts(row(moments, 0)).contains("今天和孩子跑完了3公里！"))
        act.findViewById<View>(R.id.iv_setting).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.llWx).isShown)
    }

    @Test
    fun momentsAreLikedFollowedReportedAndShared() {
        // Member 2 acts on a moment written by member 1, so the like is counted for member 2 and
        // the follow for followed_id 1.
        signIn("seed-openid-2")
        val act = details(1)
        val moments = act.findViewById<RecyclerView>(R.id.rl_dynamic_list)
        waitFor("moments") { moments.adapter!!.itemCount > 0 }
        val row = row(moments, 0)
        row.findViewById<View>(R.id.ll_give).performClick()
        waitFor("like") { row.findViewById<TextView>(R.id.tv_give).text.toString() == "1" }
        assertEquals(1, server.rows("likes").count { it.get("member_id").asInt == 2 })

        row.findViewById<View>(R.id.tv_follow).performClick()
        // From here the row is looked up again by position rather than reusing the reference taken
        // before the follow.
        waitFor("follow") { texts(row(moments, 0)).contains("已关注") }
        assertEquals(1, server.rows("follows").count { it.get("followed_id").asInt == 1 })

        row(moments, 0).findViewById<View>(R.id.rl_setting).performClick()
        // tvSave in the report dialog sends the report. Both the stored row and the toast are
        // waited on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSave).performClick()
        waitFor("report") { server.rows("reports").isNotEmpty() }
        waitFor("report toast") { ShadowToast.getTextOfLatestToast() == "举报成功" }

        row(moments, 0).findViewById<View>(R.id.ll_share).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun luckyDrawShowsItsRulesDrawsOncePerSignUpAndListsTheWin() {
        signIn("seed-openid-3")
        paidSignUp(3, 1)
        paidSignUp(3, 1)
        val act = details(1)
        val left = act.findViewById<TextView>(R.id.tv_surplusNum)
        // Two inserted orders give a count of 2.
        waitFor("draws left") { left.text.toString() == "剩余抽奖次数：2" }
        tab(act, 3)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.rl_draw).visibility)

        act.findViewById<View>(R.id.tv_buttRule).performClick()
        val rules = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(rules.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("每报名一次可抽奖一次"))
        rules.findViewById<View>(R.id.tvAgree).performClick()

        val records = act.findViewById<RecyclerView>(R.id.mv_multi_text5)
        // The count changes as soon as a draw is answered. The 2.1 s idle then lets the result
        // toast appear, and the helper returns that toast's text.
        fun draw(): CharSequence? {
            act.findViewById<View>(R.id.id_start_btn).performClick()
            val before = left.text.toString()
            waitFor("draw") { left.text.toString() != before }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
            return ShadowToast.getTextOfLatestToast()
        }
        // With this seed the first draw wins and the second does not. The win is stored once in
        // prizes and appears as the single line in the records list.
        assertEquals("恭喜获得儿童运动水壶", draw())
        assertEquals(1, server.rows("prizes").count { it.get("member_id").asInt == 3 })
        assertEquals(View.VISIBLE, records.visibility)
        assertEquals("恭喜乐乐妈抽中  实物奖品", texts(row(records, 0)).single())
        assertEquals("很遗憾，没有中奖", draw())
        // At zero draws left, another click only shows the used-up toast.
        assertEquals("剩余抽奖次数：0", left.text.toString())
        act.findViewById<View>(R.id.id_start_btn).performClick()
        assertEquals("抽奖次数已用完", ShadowToast.getTextOfLatestToast())

        act.findViewById<View>(R.id.tv_buttRecord).performClick()
        assertEquals(MyPrizeiAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun signUpBindsThePhoneFirstThenOffersThePackagesAndAfterwardsTheTeams() {
        signIn("seed-openid-3")
        var act = details(1)
        // Member 3 starts unsigned, with the apply label and the sign-up label.
        assertEquals(listOf("申请团长", "立即报名"), listOf(R.id.tv_Head, R.id.tv_sign_up).map { act.text(it) })
        act.findViewById<View>(R.id.tv_sign_up).performClick()
        assertEquals(BindingPhoneAct::class.java.name, nextStarted(act)!!.component!!.className)

        // Only the stored phone changes between the two clicks. With no phone the click leads to
        // BindingPhoneAct; with one it leads to SignUpiAct.
        SharedUtil.get().saveString("phone", "13800000003")
        act.findViewById<View>(R.id.tv_sign_up).performClick()
        val signUp = shadowOf(act).nextStartedActivityForResult
        assertEquals(SignUpiAct::class.java.name, signUp.intent.component!!.className)
        // Request code 1010 is the same one the last test feeds back through act.result to make
        // the moments reload.
        assertEquals(1010, signUp.requestCode)
        assertEquals(1, signUp.intent.bundle.getInt("activity_id"))

        paidSignUp(3, 1)
        // After a paid order the page is opened again. The sign-up button now reads as the details
        // label and leads to TeamListAct.
        act = details(1)
        assertEquals("报名详情", act.findViewById<TextView>(R.id.tv_sign_up).text.toString())
        act.findViewById<View>(R.id.tv_sign_up).performClick()
        assertEquals(TeamListAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun backFromSignUpTheMomentsReloadFromTheFirstPage() {
        signIn("seed-openid-2")
        // Ten more moments for activity 1 on top of the seed give eleven in all: the first page
        // holds 10 and one pull-up brings the count to 11.
        repeat(10) { server.db.insert("moments", "moment_id", obj("member_id" to 1, "activity_id" to 1, "type_id" to 0, "content" to "第${it}次", "city_name" to "")) }
        val act = details(1)
        val moments = act.findViewById<RecyclerView>(R.id.rl_dynamic_list)
        waitFor("first page") { moments.adapter!!.itemCount == 10 }
        tab(act, 2)
        pullUp(act.findViewById(R.id.refreshLayout))
        waitFor("second page") { moments.adapter!!.itemCount == 11 }
        // Returning with 1010 reloads from the first page, so the count drops back to 10 with the
        // last inserted moment on top.
        act.result(1010)
        waitFor("first page again") { moments.adapter!!.itemCount == 10 }
        assertTrue(texts(row(moments, 0)).contains("第9次"))
    }
}
