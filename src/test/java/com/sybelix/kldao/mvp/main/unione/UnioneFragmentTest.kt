/*
 * Drives the union tab of MainAct against the server object. openUnion signs in, stores in me the
 * member id behind the token, opens the tab, keeps its feed list and returns the fragment so tests
 * can read its calendar marks. Helpers add sign and moment rows to server.db, switch between the
 * three top tabs and read each feed row's message. Several tests send the local broadcast zachary
 * with a refreshInfo extra so the tab reloads rows added after it opened, then wait on the views.
 */
package com.sybelix.kldao.mvp.main.unione

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.DynamicList
import com.sybelix.kldao.mvp.activity.clock.ClockAct
import com.sybelix.kldao.mvp.activity.putactivity.PutActivityAct
import com.sybelix.kldao.mvp.main.MainAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.day
import server.obj
import java.text.SimpleDateFormat
import java.util.Calendar

class UnioneFragmentTest : AppTest() {

    private lateinit var main: MainAct
    private lateinit var feed: RecyclerView
    /**
     * Member id of the signed-in member; it stays 0 when openUnion runs signed out.
     */
    private var me = 0

    private fun openUnion(signedIn: Boolean = true): UnioneFragment {
        // Finds the members row whose token is the one signIn returned and keeps its member_id.
        if (signedIn) signIn().let { token -> me = server.rows("members").first { it.get("token").asString == token }.get("member_id").asInt }
        main = launch(MainAct::class.java).get()
        main.findViewById<View>(R.id.ll_union).performClick()
        main.supportFragmentManager.executePendingTransactions()
        feed = main.findViewById(R.id.tl_dongtaiUser)
        // Looked up by the MainAct.UNION tag after executePendingTransactions, so the fragment is
        // already attached.
        return main.supportFragmentManager.findFragmentByTag(MainAct.UNION) as UnioneFragment
    }

    /**
     * Adds a check-in of time 60 for activity 1 by me on the given yyyy-MM-dd date.
     */
    private fun sign(date: String) = server.db.insert("signs", "sign_id", obj("member_id" to me, "activity_id" to 1, "date" to date, "time" to 60))

    /**
     * Adds n moments in order with contents 第0次 up to 第(n-1)次, so the newest holds the highest
     * number.
     */
    private fun moments(n: Int, member: Int = 1) = repeat(n) {
        server.db.insert("moments", "moment_id", obj("member_id" to member, "activity_id" to 1, "type_id" to 0, "content" to "第${it}次", "city_name" to ""))
    }

    /**
     * Index 1 is the hot feed and index 2 the all feed; the follow feed shows when no tab has been
     * chosen.
     */
    private fun selectTab(index: Int) = main.findViewById<ViewGroup>(R.id.tabTopDaka).getChildAt(index).performClick()

    /**
     * Reads the message of every row, in adapter order.
     */
    private fun shownContents() = (0 until feed.adapter!!.itemCount).map { shown(it) }

    private fun shown(position: Int) = row(feed, position).findViewById<TextView>(R.id.tv_dynamic_msg).text.toString()

    @Test
    fun calendarMarksCheckInDaysCountsThemAndFollowsTheMonth() {
        // lastMonth is the 1st of the previous month, so it lies in another month even when today
        // is the 1st. The two sign rows, today and that day, make the title count 2 days. Only
        // today is marked until tv_upMonth moves the calendar back. The month label adds 1 because
        // Calendar.MONTH counts from 0.
        val lastMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        val union = openUnion()
        sign(day())
        sign(SimpleDateFormat("yyyy-MM-dd").format(lastMonth.time))
        // The signs were added after the tab opened, so this broadcast is what makes it load them.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("zachary").putExtra("refreshInfo", "yes"))
        val title = main.findViewById<TextView>(R.id.tv_userTitle)
        waitFor("check-in days") { title.text.toString() == "春季亲子跑已坚持打卡2天" }
        val today = Calendar.getInstance()
        // True when any entry in union.map falls on that calendar day; the map values hold the
        // year, the month counted from 1, and the day.
        val key = { c: Calendar -> union.map.values.any { it.year == c.get(Calendar.YEAR) && it.month == c.get(Calendar.MONTH) + 1 && it.day == c.get(Calendar.DAY_OF_MONTH) } }
        assertTrue(key(today))
        assertFalse(key(lastMonth))
        main.findViewById<View>(R.id.tv_upMonth).performClick()
        assertEquals("${lastMonth.get(Calendar.YEAR)}年${lastMonth.get(Calendar.MONTH) + 1}月", main.findViewById<TextView>(R.id.tv_yearMonth).text.toString())
        waitFor("last month's marks") { key(lastMonth) }
    }

    @Test
    fun followHotAndAllFeedsPageAndSwitch() {
        // Member 1 gets 12 new moments on top of the one already there, so the follow feed (member
        // 4 follows 1) pages 10 and then 3, and load-more turns off after the short page.
        moments(12)
        server.db.insert("follows", "follow_id", obj("member_id" to 4, "followed_id" to 1))
        // The only added like goes to moment 2, which is expected to lead the hot feed.
        server.db.insert("likes", "like_id", obj("member_id" to 3, "moment_id" to 2))
        openUnion()
        assertEquals(4, me)
        waitFor("first page") { feed.adapter!!.itemCount == 10 }
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayoutUser)
        assertTrue(refresh.loadMoreOn())
        pullUp(refresh)
        waitFor("second page") { feed.adapter!!.itemCount == 13 }
        assertFalse(refresh.loadMoreOn())
        // All 13 moment_ids differ, so the second page added no repeats of the first.
        assertEquals(13, (feed.adapter as BaseQuickAdapter<*, *>).data.map { (it as DynamicList).moment_id }.toSet().size)
        selectTab(1)
        waitFor("hot") { feed.adapter!!.itemCount == 10 && shown(0) == "读完了第一本绘本" }
        selectTab(2)
        // The all feed is newest first: the last moment added, 第11次, comes first.
        waitFor("all") { feed.adapter!!.itemCount == 10 && shown(0) == "第11次" }
    }

    @Test
    fun momentIsLikedFollowedUnfollowedReportedAndShared() {
        // Member 4 posts one moment, so the all feed holds it plus two others. Row 0 is its own
        // moment, with no follow button. Row 1 is moment 2 by member 2. Row 2 is moment 1.
        moments(1, member = 4)
        openUnion()
        selectTab(2)
        waitFor("all feed") { feed.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, row(feed, 0).findViewById<View>(R.id.tv_follow).visibility)
        val other = row(feed, 1)
        assertEquals("读完了第一本绘本", other.findViewById<TextView>(R.id.tv_dynamic_msg).text.toString())
        other.findViewById<View>(R.id.ll_give).performClick()
        waitFor("like") { other.findViewById<TextView>(R.id.tv_give).text.toString() == "1" }
        // Exactly one like by me is stored, on moment 2.
        assertEquals(listOf(2), server.rows("likes").filter { it.get("member_id").asInt == me }.map { it.get("moment_id").asInt })
        row(feed, 1).findViewById<View>(R.id.tv_follow).performClick()
        waitFor("followed") { row(feed, 1).findViewById<TextView>(R.id.tv_follow).text.toString() == "已关注" }
        assertEquals(1, server.rows("follows").count { it.get("member_id").asInt == me && it.get("followed_id").asInt == 2 })
        row(feed, 1).findViewById<View>(R.id.tv_follow).performClick()
        waitFor("unfollowed") { row(feed, 1).findViewById<TextView>(R.id.tv_follow).text.toString() == "+ 关注" }
        // Unfollowing deletes the row, leaving me with no follows at all.
        assertTrue(server.rows("follows").none { it.get("member_id").asInt == me })
        row(feed, 2).findViewById<View>(R.id.rl_setting).performClick()
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<View>(R.id.tvSave).performClick()
        // The report dialog's tvSave must store a report by me on moment 1, the last row, and show
        // a success toast.
        waitFor("report") { server.rows("reports").any { it.get("member_id").asInt == me && it.get("moment_id").asInt == 1 } }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "举报成功" }
        row(feed, 1).findViewById<View>(R.id.ll_share).performClick()
        val share: Dialog = ShadowDialog.getLatestDialog()
        // The share sheet must be a new dialog, not the report dialog, and it must be showing.
        assertTrue(share !== report && share.isShowing)
        share.findViewById<View>(R.id.llWx).performClick()
        waitFor("share sheet closed") { !share.isShowing }
    }

    @Test
    fun postAndCheckInOpenWithTheActivityBeingCheckedInTo() {
        openUnion()
        // The check-in for today, added after opening and followed by the broadcast, gives the tab
        // a current activity. Both the post button and the check-in text then pass its
        // activity_id, 1.
        sign(day())
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("zachary").putExtra("refreshInfo", "res"))
        waitFor("activity") { main.findViewById<TextView>(R.id.tv_userTitle).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.fab_daka).performClick()
        var next = nextStarted(main)!!
        assertEquals(PutActivityAct::class.java.name, next.component!!.className)
        assertEquals(1, next.bundle.getInt("activity_id"))
        main.findViewById<View>(R.id.tv_daka).performClick()
        next = nextStarted(main)!!
        assertEquals(ClockAct::class.java.name, next.component!!.className)
        assertEquals(1, next.bundle.getInt("activity_id"))
    }

    @Test
    fun refreshBroadcastReloadsTheFollowFeedWithoutRepeats() {
        // Member 4 follows member 1, whose one existing moment fills the follow feed. After one
        // more moment and the broadcast, the feed must hold exactly the two, newest first, with
        // nothing left over from before.
        server.db.insert("follows", "follow_id", obj("member_id" to 4, "followed_id" to 1))
        openUnion()
        waitFor("follow feed") { feed.adapter!!.itemCount == 1 }
        moments(1)
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("zachary").putExtra("refreshInfo", "yes"))
        waitFor("reloaded") { feed.adapter!!.itemCount > 0 && shown(0) == "第0次" }
        assertEquals(listOf("第0次", "今天和孩子跑完了3公里！"), shownContents())
    }

    @Test
    fun signedOutTheServerRefusalsAreShown() {
        // Signed out, the tab shows the sign-in toast and hides the title. The all feed still
        // loads its two moments, but a like is refused with a toast, the count stays 0 and no
        // likes row is written.
        openUnion(signedIn = false)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_userTitle).visibility)
        selectTab(2)
        waitFor("all feed") { feed.adapter!!.itemCount == 2 }
        row(feed, 0).findViewById<View>(R.id.ll_give).performClick()
        waitFor("like refused") { ShadowToast.getTextOfLatestToast() == "点赞失败！" }
        assertEquals("0", row(feed, 0).findViewById<TextView>(R.id.tv_give).text.toString())
        assertTrue(server.rows("likes").isEmpty())
    }
}
