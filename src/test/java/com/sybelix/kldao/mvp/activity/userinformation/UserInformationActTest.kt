/*
 * Checks the member home page, which is opened with team_member_id. On another member's page the
 * viewer can follow, unfollow, like and report moments, and each action is checked in the server's
 * tables. On the viewer's own page there is no follow button, and an unknown id shows the server's
 * message.
 */
package com.sybelix.kldao.mvp.activity.userinformation

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UserInformationActTest : AppTest() {

    private fun open(id: String) = launch(UserInformationAct::class.java, Bundle().apply { putString("team_member_id", id) }).get()

    @Test
    fun memberPageFollowsLikesAndReports() {
        signIn("seed-openid-2")
        // Member 2 views member 1's page, which shows one moment.
        val page = open("1")
        val moments = page.findViewById<RecyclerView>(R.id.rv_dongtai)
        waitFor("member home") { page.findViewById<TextView>(R.id.user_inforName).text == "跑跑妈妈" && (moments.adapter?.itemCount ?: 0) > 0 }
        assertEquals("1", page.findViewById<TextView>(R.id.tv_dongtaiNum).text.toString())

        val follow = page.findViewById<TextView>(R.id.tvButGZ)
        assertEquals("+ 关注", follow.text.toString())
        follow.performClick()
        waitFor("follow") { follow.text == "已关注" }
        assertTrue(follows(2, 1))
        follow.performClick()
        waitFor("unfollow") { follow.text == "+ 关注" }
        // Unfollowing deletes the follow row, so the table is empty again.
        assertTrue(server.rows("follows").isEmpty())

        val row = row(moments, 0)
        row.findViewById<View>(R.id.ll_give).performClick()
        waitFor("like") { row.findViewById<TextView>(R.id.tv_give).text == "1" }
        assertEquals(1, server.rows("likes").single().get("moment_id").asInt)

        row.findViewById<View>(R.id.rl_setting).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSave).performClick()
        // Reporting changes nothing on screen, so the test waits for the reports row instead.
        waitFor("report") { server.rows("reports").isNotEmpty() }
        assertEquals(1, server.rows("reports").single().get("moment_id").asInt)
    }

    @Test
    fun ownPageHidesFollowAndAnUnknownMemberIsReported() {
        signIn("seed-openid-1")
        SharedUtil.get().saveString("phone", "13800000001")
        // Member 1 is signed in, with a phone stored locally, and opens page 1, their own page.
        val own = open("1")
        waitFor("own page") { own.findViewById<TextView>(R.id.user_inforName).text == "跑跑妈妈" }
        assertEquals(View.GONE, own.findViewById<View>(R.id.tvButGZ).visibility)

        // There is no member 999, so the server's error message shows as a toast.
        open("999")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "用户不存在" }
    }
}
