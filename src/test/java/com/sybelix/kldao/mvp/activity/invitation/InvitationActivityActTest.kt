/*
 * Tests the invitation screen for activity 1. The screen shows a coin total, three lists behind
 * one DslTabLayout, a load-more button and a poster list. One invite banner is inserted before
 * launch, and the poster list is expected to hold exactly one item. Only the selected tab's list
 * is visible; the others are GONE.
 */
package com.sybelix.kldao.mvp.activity.invitation

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj

class InvitationActivityActTest : AppTest() {

    @Test
    fun invitationShowsCoinsRankingsVisitorsAndPosters() {
        signIn("seed-openid-1")
        server.db.insert("banners", "banner_id", obj("place" to "invite", "title" to "A", "url" to "", "pic" to "{base}files/qrcode-posterA.png"))
        val act = launch(InvitationActivityAct::class.java, Bundle().apply { putInt("activity_id", 1) }).get()
        waitFor("invitation") { act.findViewById<TextView>(R.id.tv_money).text.toString() == "12.00" }
        val invited = act.findViewById<RecyclerView>(R.id.rl_team_invitation1)
        // The first invited row shows the member and a count of 2.
        assertTrue(texts(row(invited, 0)).containsAll(listOf("跑跑妈妈", "2人")))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.rl_team_invitation2, R.id.rl_team_invitation3).map { act.findViewById<View>(it).visibility })

        act.findViewById<View>(R.id.tv_load).performClick()
        // The seeded data fit on one page, so load-more only reports the end of the list and adds
        // nothing.
        waitFor("end of list") { ShadowToast.getTextOfLatestToast() == "没有更多数据了！" }
        assertEquals(1, invited.adapter!!.itemCount)

        val tabs = act.findViewById<DslTabLayout>(R.id.tabTop)
        // The third tab hides the invited list and shows the visitors list.
        tabs.getChildAt(2).performClick()
        val visitors = act.findViewById<RecyclerView>(R.id.rl_team_invitation3)
        assertEquals(View.GONE, invited.visibility)
        assertTrue(texts(row(visitors, 0)).contains("乐乐妈"))
        tabs.getChildAt(1).performClick()
        assertTrue(texts(row(act.findViewById(R.id.rl_team_invitation2), 0)).contains("跑跑妈妈"))

        val posters = act.findViewById<RecyclerView>(R.id.rl_team_invitation)
        // The posters are waited for separately, with a longer limit passed than the other waits
        // use.
        waitFor("posters", 20000) { (posters.adapter?.itemCount ?: 0) == 1 }
        act.findViewById<View>(R.id.tv_yaoqingPH).performClick()
        // The ranking button opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
