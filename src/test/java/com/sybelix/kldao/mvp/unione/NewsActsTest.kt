/*
 * Follows the news screens in order: the column screen with its top columns and grouped
 * sub-columns, then a sub-column list, then a detail screen. It checks likes and collects against
 * the server's "news_ops" table, and checks that reopening the same item reads those marks back
 * from the server. Other cases cover paging in steps of twenty, a late reply from an earlier tab
 * being dropped, and a signed-out like being refused. Each next screen is built from the intent
 * the previous one started, so the extras travel exactly as in the app.
 */
package com.sybelix.kldao.mvp.unione

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.bean.NewsColumn
import com.sybelix.kldao.mvp.unione.news_column.NewsColumnAct
import com.sybelix.kldao.mvp.unione.news_detail.NewsDetailAct
import com.sybelix.kldao.mvp.unione.news_list.NewsListAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NewsActsTest : AppTest() {

    /**
     * Returns the stored like or collect operations of one type, so counts can be checked after
     * each click.
     */
    private fun ops(type: String) = server.rows("news_ops").filter { it.get("type").asString == type }

    /**
     * Opens the detail screen directly with a News object under the "news" key, without going
     * through the list.
     */
    private fun detail(news: News) = launch(NewsDetailAct::class.java, Bundle().apply { putSerializable("news", news) }).get()

    @Test
    fun columnsThenSubColumnListThenDetailWithLikeAndCollect() {
        signIn()
        val columns = launch(NewsColumnAct::class.java).get()
        waitFor("groups") { columns.groupAdapter.data.isNotEmpty() }
        // The column strip shows two top columns. The first one's sub-column "活动通知" is selected on
        // load.
        assertEquals(listOf("通知公告", "育儿知识"), columns.columnAdapter.data.map { it.name })
        assertEquals(listOf("活动通知"), columns.groupAdapter.data.map { it.columnName })
        assertTrue(texts(row(columns.findViewById(R.id.rcvContent), 0)).contains("春季亲子跑开始报名"))

        // Clicking the second column replaces the groups with that column's sub-column "阅读推荐".
        row(columns.findViewById(R.id.rcvColumn), 1).findViewById<View>(R.id.tvClassName).performClick()
        waitFor("second column") { columns.groupAdapter.data.map { it.columnName } == listOf("阅读推荐") }
        row(columns.findViewById(R.id.rcvContent), 0).findViewById<View>(R.id.llGroupNews).performClick()
        val toList = nextStarted(columns)!!
        val column = toList.bundle.getSerializable("column") as NewsColumn
        // The list receives the top column and position 0, the index of the clicked sub-column
        // among its children.
        assertEquals("育儿知识" to 0, column.name to toList.bundle.getInt("position"))

        val list = Robolectric.buildActivity(NewsListAct::class.java, toList).setup().get()
        waitFor("news") { list.adapter.data.isNotEmpty() }
        assertEquals("育儿知识", list.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("本月绘本推荐"), list.adapter.data.map { it.newsTitle })
        row(list.findViewById(R.id.rcvNews), 0).findViewById<View>(R.id.llItem).performClick()
        val toDetail = nextStarted(list)!!

        val news = Robolectric.buildActivity(NewsDetailAct::class.java, toDetail).setup().get()
        assertEquals("本月绘本推荐", news.findViewById<TextView>(R.id.tvNewsTitle).text.toString())
        val like = news.findViewById<TextView>(R.id.tvLike)
        val collect = news.findViewById<TextView>(R.id.tvCollect)
        like.performClick()
        // The label holds the count, so one like changes it to "已赞 1".
        waitFor("liked") { like.text.toString() == "已赞 1" }
        collect.performClick()
        waitFor("collected") { collect.text.toString() == "已收藏" }
        assertEquals(1, ops("like").size)
        // The collect is recorded against news id 2, the item opened from this list.
        assertEquals(2, ops("collect").single().get("news_id").asInt)

        // Opened again from the same list row, the screen takes the marks from the server; collect then takes it back.
        val again = Robolectric.buildActivity(NewsDetailAct::class.java, toDetail).setup().get()
        val collectAgain = again.findViewById<TextView>(R.id.tvCollect)
        waitFor("flags") { collectAgain.text.toString() == "已收藏" }
        collectAgain.performClick()
        waitFor("uncollected") { collectAgain.text.toString() == "收藏" }
        // Collecting again removes the collect row but leaves the earlier like.
        assertEquals(0, ops("collect").size)
        assertEquals(1, ops("like").size)
    }

    @Test
    fun subColumnListPagesByTwenty() {
        // 25 extra items go into sub-column 2, with createTime on 1 to 25 December from the "%02d"
        // day.
        repeat(25) { server.db.insert("news", "id", JsonObject().apply {
            addProperty("columnId", 2); addProperty("newsTitle", "通知$it"); addProperty("status", "0")
            addProperty("createTime", "2025-12-%02d 10:00:00".format(it + 1))
        }) }
        // The column is built here instead of being passed from the column screen. Its only child
        // has id 2, the sub-column the rows were inserted into.
        val column = NewsColumn().apply { id = 1; name = "通知公告"; childrenList.add(NewsColumn().apply { id = 2; name = "活动通知" }) }
        val list = launch(NewsListAct::class.java, Bundle().apply { putSerializable("column", column); putInt("position", 0) }).get()
        waitFor("first page") { list.adapter.data.size == 20 }
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A full first page of 20 leaves loading more switched on.
        assertTrue(refresh.loadMoreOn())
        assertEquals("春季亲子跑开始报名", list.adapter.data[0].newsTitle)
        pullUp(refresh)
        // The 25 inserted items plus the one seeded item in that sub-column give 26, so the second
        // page holds 6.
        waitFor("second page") { list.adapter.data.size == 26 }
        // The short second page turns loading more off.
        assertTrue(!refresh.loadMoreOn())
    }

    @Test
    fun aReplyForTheTabLeftIsNotMixedIntoTheNextOne() {
        val column = NewsColumn().apply { id = 1; name = "栏目"
            childrenList.add(NewsColumn().apply { id = 2; name = "活动通知" }); childrenList.add(NewsColumn().apply { id = 4; name = "阅读推荐" }) }
        val list = launch(NewsListAct::class.java, Bundle().apply { putSerializable("column", column); putInt("position", 0) }).get()
        waitFor("first tab") { list.adapter.data.isNotEmpty() }
        val tabs = list.findViewById<ViewGroup>(R.id.tab)
        // Switching to the second tab and straight back leaves that tab's request still in flight.
        tabs.getChildAt(1).performClick()
        tabs.getChildAt(0).performClick()
        waitFor("first tab again") { list.adapter.data.any { it.newsTitle == "春季亲子跑开始报名" } }
        // Gives the reply for the left tab time to arrive too.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first tab's items remain, so the late reply was not added to the list.
        assertEquals(listOf("春季亲子跑开始报名"), list.adapter.data.map { it.newsTitle })
    }

    @Test
    fun signedOutLikeIsRefusedAndTheMarkStays() {
        // Nobody is signed in, and the item starts not liked with a count of 0.
        val news = detail(News().apply { id = 1; newsTitle = "春季亲子跑开始报名"; isLike = "0" })
        val like = news.findViewById<TextView>(R.id.tvLike)
        like.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        // The label keeps "点赞 0" because it changes only after the server accepts the like.
        assertEquals("点赞 0", like.text.toString())
        assertEquals(0, ops("like").size)
    }
}
