/*
 * Tests CollectAct, the list of news the signed-in member collected. A news_ops row of type
 * collect must show as the single item and open NewsDetailAct with that News. With no such row,
 * the adapter's empty view is shown.
 */
package com.sybelix.kldao.mvp.mine.collect

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.News
import com.sybelix.kldao.mvp.unione.news_detail.NewsDetailAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.obj

class CollectActTest : AppTest() {

    @Test
    fun listsTheCollectedNewsAndOpensOne() {
        signIn()
        // The signed-in member is taken to be the last members row.
        val me = server.rows("members").last().get("member_id").asInt
        server.db.insert("news_ops", "op_id", obj("member_id" to me, "news_id" to 1, "type" to "collect"))
        val act = launch(CollectAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvNews)
        waitFor("news") { texts(list).contains("春季亲子跑开始报名") }
        assertEquals(1, list.adapter!!.itemCount)
        row(list, 0).findViewById<View>(R.id.llItem).performClick()
        val next = nextStarted(act)!!
        assertEquals(NewsDetailAct::class.java.name, next.component!!.className)
        assertEquals(1, (next.bundle.getSerializable("news") as News).id)
    }

    @Test
    fun withNothingCollectedTheEmptyViewShows() {
        signIn()
        val act = launch(CollectAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvNews)
        waitFor("empty view") { list.findViewById<View>(R.id.tv_notData) != null }
        // The empty view counts as the adapter's one item, so the count is 1 with no news.
        assertTrue(list.adapter!!.itemCount == 1)
    }
}
