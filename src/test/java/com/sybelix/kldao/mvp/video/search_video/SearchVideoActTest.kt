/*
 * Tests the video search screen. It has three top tabs (recommended, followed, mine), a title
 * filter with a clear icon, and paging in steps of twenty. Every check reads the titles in the
 * screen's adapter. One case switches tabs quickly to show that a reply for a tab already left is
 * dropped.
 */
package com.sybelix.kldao.mvp.video.search_video

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonObject
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchVideoActTest : AppTest() {

    /**
     * Reads the titles in the adapter's current data, in list order.
     */
    private fun titles(act: SearchVideoAct) = act.adapter.data.map { it.title }

    /**
     * Tab index 0 is recommended, 1 is followed and 2 is mine, going by the titles each tab shows
     * below.
     */
    private fun tab(act: SearchVideoAct, index: Int) = (act.findViewById<ViewGroup>(R.id.tabTop)).getChildAt(index).performClick()

    @Test
    fun tabsAreRecommendedFollowedAndMineAndTheTitleFilters() {
        signIn("seed-openid-2")
        // Member 2 now follows member 1, so member 1's video appears under the followed tab.
        server.db.insert("follows", "follow_id", JsonObject().apply { addProperty("member_id", 2); addProperty("followed_id", 1) })
        val act = launch(SearchVideoAct::class.java).get()
        waitFor("recommended") { titles(act) == listOf("西湖边亲子跑") }
        assertTrue(texts(act.findViewById(R.id.rcvVideo)).contains("跑跑妈妈"))

        tab(act, 2)
        waitFor("mine") { titles(act) == listOf("睡前故事") }
        tab(act, 1)
        waitFor("followed") { titles(act) == listOf("西湖边亲子跑") }

        tab(act, 2)
        waitFor("mine") { titles(act) == listOf("睡前故事") }
        // The clear icon is hidden while the field is empty and appears once text is typed.
        assertEquals(View.GONE, act.findViewById<View>(R.id.ivClean).visibility)
        act.findViewById<EditText>(R.id.etSearch).setText("亲子跑")
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ivClean).visibility)
        act.findViewById<View>(R.id.tvSearch).performClick()
        // None of member 2's own videos has "亲子跑" in its title, so the filtered mine tab shows the
        // adapter's empty layout.
        waitFor("no match") { act.adapter.emptyLayout?.findViewById<View>(R.id.tv_notData) != null }
        act.findViewById<View>(R.id.ivClean).performClick()
        // Searching with the cleared field brings back the unfiltered mine list.
        act.findViewById<View>(R.id.tvSearch).performClick()
        waitFor("mine again") { titles(act) == listOf("睡前故事") }
    }

    @Test
    fun aReplyForTheTabLeftIsNotMixedIntoTheNextOne() {
        signIn("seed-openid-2")
        val act = launch(SearchVideoAct::class.java).get()
        waitFor("recommended") { titles(act) == listOf("西湖边亲子跑") }
        tab(act, 2)
        // Leaving tab 2 at once leaves its request running while the recommended tab loads again.
        tab(act, 0)
        waitFor("recommended again") { titles(act).contains("西湖边亲子跑") }
        // Gives the reply for the left tab time to arrive too.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("西湖边亲子跑"), titles(act))
    }

    @Test
    fun resultsPageByTwenty() {
        // 25 recommended videos are added. Together with the one seeded video, that makes 26.
        repeat(25) { server.db.insert("videos", "id", JsonObject().apply {
            addProperty("userId", 1); addProperty("title", "跑步$it"); addProperty("isRecommend", true)
        }) }
        val act = launch(SearchVideoAct::class.java).get()
        waitFor("first page") { act.adapter.data.size == 20 }
        pullUp(act.findViewById(R.id.refreshLayout))
        waitFor("second page") { act.adapter.data.size == 26 }
        // The seeded video comes last, after all 25 inserted ones.
        assertEquals("西湖边亲子跑", titles(act).last())
        // Every title is distinct, so no item from the first page was loaded again on the second.
        assertEquals(26, titles(act).distinct().size)
    }
}
