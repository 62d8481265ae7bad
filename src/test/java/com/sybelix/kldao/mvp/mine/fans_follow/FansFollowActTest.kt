/*
 * Tests FansFollowAct, whose string extra type picks the fans or the follow list. open waits until
 * the title shows its count in full-width brackets, which marks the first load as done. On the
 * fans list, tvFollow follows a member back. On the follow list, it unfollows. The search box
 * filters by nickname through the IME search action, and the filter stays in force on later pages.
 */
package com.sybelix.kldao.mvp.mine.fans_follow

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.obj

class FansFollowActTest : AppTest() {

    private fun open(type: String): FansFollowAct {
        val act = launch(FansFollowAct::class.java, Bundle().apply { putString("type", type) }).get()
        waitFor("list") { act.tvTitle().contains("（") }
        return act
    }

    private fun FansFollowAct.tvTitle() = findViewById<TextView>(R.id.tvTitle).text.toString()

    private fun FansFollowAct.button(i: Int) = row(findViewById(R.id.rcvUser), i).findViewById<TextView>(R.id.tvFollow)

    @Test
    fun fansAreFollowedBack() {
        // Two members follow member 1. Row 1 is expected to be member 2, whom member 1 does not
        // yet follow, so its button offers to follow back.
        follow("seed-openid-2", 1)
        follow("seed-openid-3", 1)
        signIn("seed-openid-1")
        val fans = open("fans")
        assertEquals("粉丝（2）", fans.tvTitle())
        assertEquals(listOf("乐乐妈", "小书虫爸爸"), fans.adapter.data.map { it.fansNickName })
        assertEquals("回关", fans.button(1).text.toString())
        fans.button(1).performClick()
        waitFor("follow back") { fans.button(1).text == "已关注" }
        assertTrue(follows(1, 2))

        assertEquals(EditorInfo.IME_ACTION_SEARCH, fans.findViewById<EditText>(R.id.etSearch).imeOptions and EditorInfo.IME_MASK_ACTION)
        fans.findViewById<EditText>(R.id.etSearch).setText("乐乐")
        fans.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { fans.adapter.data.map { it.fansNickName } == listOf("乐乐妈") }
    }

    @Test
    fun aSearchedNameStaysOnTheNextPage() {
        follow("seed-openid-2", 1)
        // Twenty-one new members named 乐乐0 to 乐乐20 follow member 1. The earlier fan does not match
        // the search, so the title counts 21, one more than the first page holds.
        repeat(21) { server.db.insert("follows", "follow_id", obj("followed_id" to 1,
            "member_id" to server.db.insert("members", "member_id", obj("nickname" to "乐乐$it")).get("member_id").asInt)) }
        signIn("seed-openid-1")
        val fans = open("fans")
        fans.findViewById<EditText>(R.id.etSearch).setText("乐乐")
        fans.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { fans.tvTitle() == "粉丝（21）" }
        pullUp(fans.findViewById(R.id.refreshLayout))
        waitFor("next page") { fans.adapter.data.size > 20 }
        // The second page still applies the search, and the rows run newest first, 乐乐20 down to
        // 乐乐0.
        assertEquals((20 downTo 0).map { "乐乐$it" }, fans.adapter.data.map { it.fansNickName })
    }

    @Test
    fun followsShowTheFollowedMemberAndUnfollow() {
        // Member 1 follows member 2; unfollowing from the follow list deletes that, the only
        // follows row.
        follow("seed-openid-1", 2)
        val follows = open("follow")
        assertEquals("关注（1）", follows.tvTitle())
        assertEquals("小书虫爸爸", follows.adapter.data.single().fansNickName)
        follows.button(0).performClick()
        waitFor("unfollow") { follows.button(0).text == "关注" }
        assertTrue(server.rows("follows").isEmpty())
    }
}
