/*
 * Checks the notice list for a signed-in member, page by page through a pull-up on the refresh
 * layout. It also checks the empty state when no one is signed in. Rows are read through the
 * RecyclerView, and the assertions check row text against values seeded into the server's
 * "notices" table.
 */
package com.sybelix.kldao.mvp.mine.notice

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.obj

class NoticeActTest : AppTest() {

    @Test
    fun listsTheMembersNoticesPageByPage() {
        signIn("seed-openid-1")
        // Twenty rows fill the first page exactly, so the next page holds only the notices seeded
        // for member 1 beforehand, three of them judging by the counts.
        repeat(20) { server.db.insert("notices", "id", obj("member_id" to 1, "noticeTypeDesc" to "通知", "noticeContent" to "第${it}条",
            "createTime" to "2026-02-01 09:00:00")) }
        val act = launch(NoticeAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvNotice)
        waitFor("first page") { list.adapter!!.itemCount == 20 }
        pullUp(act.findViewById(R.id.refreshLayout))
        // 20 inserted rows plus 3 seeded ones give 23 after the second page.
        waitFor("second page") { list.adapter!!.itemCount == 23 }
        fun text(row: Int, id: Int) = row(list, row).findViewById<TextView>(id).text.toString()
        assertEquals("第0条", text(0, R.id.tvContent))
        // Rows 20 to 22 are the seeded notices, with one notice type each.
        assertEquals(listOf("通知", "活动", "系统"), (20..22).map { text(it, R.id.tv_title) })
        assertEquals(listOf("2026-01-09 08:30:00", "您已成功报名春季亲子跑。"), listOf(text(20, R.id.tvTime), text(20, R.id.tvContent)))
    }

    @Test
    fun signedOutTheListIsEmpty() {
        // No sign-in happens here, so the request is refused with a "请先登录" toast and the list
        // falls back to its empty-state text.
        val act = launch(NoticeAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvNotice)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        waitFor("laid out") { texts(list).isNotEmpty() }
        assertTrue(texts(list).toString(), texts(list).contains("暂时没有通知消息..."))
    }
}
