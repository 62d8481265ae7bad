/*
 * Tests a member's home page, which holds two lists: moments in rv_dongtai and check-ins in
 * rv_myDaka. The first tab of tabTop swaps which of the two is visible. The first test checks the
 * profile fields, the tab switch, and that tapping a check-in card opens its activity. The second
 * test rebinds a video row's holder to a text-only post, as scrolling would, and checks that the
 * player is hidden again.
 */
package com.sybelix.kldao.mvp.activity.myinfor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.ActivityDetailsAct
import org.junit.Assert.assertEquals
import org.junit.Test
import server.obj

class MyInforActTest : AppTest() {

    @Test
    fun myPageShowsMyMomentsAndCheckIns() {
        val token = signIn("seed-openid-1")
        // The check-in made here becomes the single row of rv_myDaka. The single moment comes from
        // data the server already holds.
        clockIn(token, "http://x/p.jpg")
        val page = launch(MyInforAct::class.java, Bundle().apply { putString("team_member_id", "1") }).get()
        val moments = page.findViewById<RecyclerView>(R.id.rv_dongtai)
        val checkIns = page.findViewById<RecyclerView>(R.id.rv_myDaka)
        waitFor("my home") { (moments.adapter?.itemCount ?: 0) == 1 && (checkIns.adapter?.itemCount ?: 0) == 1 }
        // The check-in list is already loaded but stays hidden until its tab is chosen.
        assertEquals(View.GONE, checkIns.visibility)
        // A moment without a video shows no player.
        assertEquals(View.GONE, row(moments, 0).findViewById<View>(R.id.mJC).visibility)
        assertEquals("跑跑妈妈", page.findViewById<TextView>(R.id.user_inforName).text.toString())
        assertEquals("30", page.findViewById<TextView>(R.id.tv_qinziTime).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvButGZ).visibility)

        val tabs = page.findViewById<DslTabLayout>(R.id.tabTop)
        // In tabTop, child 0 is the check-in tab, so tapping it shows rv_myDaka and hides
        // rv_dongtai.
        tabs.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, checkIns.visibility)
        assertEquals(View.GONE, moments.visibility)
        val card = row(checkIns, 0)
        // tv_num reads "1" for the one check-in.
        assertEquals("1", card.findViewById<TextView>(R.id.tv_num).text.toString())
        // Tapping the card's cover starts ActivityDetailsAct with the check-in's activity_id,
        // which is 1.
        card.findViewById<View>(R.id.rivCoverPic).performClick()
        val next = nextStarted(page)!!
        assertEquals(ActivityDetailsAct::class.java.name, next.component!!.className)
        assertEquals(1, next.bundle.getInt("activity_id"))
    }

    @Test
    fun aRowReusedForAPostWithoutMediaShowsNoPlayer() {
        signIn("seed-openid-1")
        // This moment has type_id 1 and a video URL in multi. It is listed at position 0, ahead of
        // the moment already held, so the list has two rows.
        server.db.insert("moments", "moment_id", obj("member_id" to 1, "activity_id" to 1, "type_id" to 1, "content" to "视频", "multi" to listOf("http://x/v.mp4"), "city_name" to ""))
        val page = launch(MyInforAct::class.java, Bundle().apply { putString("team_member_id", "1") }).get()
        val moments = page.findViewById<RecyclerView>(R.id.rv_dongtai)
        waitFor("moments") { (moments.adapter?.itemCount ?: 0) == 2 }
        val videoRow = row(moments, 0)
        assertEquals(View.VISIBLE, videoRow.findViewById<View>(R.id.mJC).visibility)

        // What the list does when it scrolls: the video post's row is bound again to the text-only post.
        page.dynamicList.onBindViewHolder(moments.getChildViewHolder(videoRow) as BaseViewHolder, 1)
        // This passes only if binding clears the player's visibility for rows without media, and
        // does not just set it for video rows.
        assertEquals(View.GONE, videoRow.findViewById<View>(R.id.mJC).visibility)
    }
}
