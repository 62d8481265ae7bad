/*
 * Tests the follows and fans lists on the user home screen. The "type" extra picks the list, and
 * the top tabs switch between them. In the fans list, the row button toggles between following
 * back and unfollowing through the server. The avatar opens the other member's information screen.
 */
package com.sybelix.kldao.mvp.video.user_home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserHomeActTest : AppTest() {

    /**
     * Type 0 opens "我的关注" (follows) and type 1 opens "我的粉丝" (fans). The helper waits for the first
     * rows before returning.
     */
    private fun open(type: Int): UserHomeAct {
        val act = launch(UserHomeAct::class.java, Bundle().apply { putInt("type", type) }).get()
        waitFor("list") { act.teamlistAdaper.data.isNotEmpty() }
        return act
    }

    @Test
    fun fansListFollowsBackAndUnfollows() {
        // The second seed member follows member 1, so that member is in member 1's fans.
        follow("seed-openid-2", 1)
        signIn("seed-openid-1")
        val fans = open(1)
        assertEquals("我的粉丝", fans.findViewById<TextView>(R.id.tvTitle).text.toString())
        val row = row(fans.findViewById(R.id.rl_teamList), 0)
        assertEquals("小书虫爸爸", row.findViewById<TextView>(R.id.tv_user_name).text.toString())
        val button = row.findViewById<TextView>(R.id.tv_guanzhu)
        // Member 1 does not follow back yet, so the button offers "+关注".
        assertEquals("+关注", button.text.toString())
        button.performClick()
        waitFor("follow back") { button.text == "已关注" }
        // After the click, member 1 follows member 2 on the server.
        assertTrue(follows(1, 2))
        button.performClick()
        waitFor("unfollow") { button.text == "+关注" }
        // Unfollowing removes all of member 1's follow rows, since it had only this one.
        assertTrue(server.rows("follows").none { it.get("member_id").asInt == 1 })

        row.findViewById<View>(R.id.ll_TeamHeadAll).performClick()
        val next = nextStarted(fans)!!
        assertEquals(UserInformationAct::class.java.name, next.component!!.className)
        // The member id travels as a String extra, not an Int.
        assertEquals("2", next.bundle.getString("team_member_id"))
    }

    @Test
    fun followsListAndTheTabsSwitchLists() {
        // Member 1 follows member 3 and is followed by member 2, so the two lists differ.
        follow("seed-openid-1", 3)
        follow("seed-openid-2", 1)
        signIn("seed-openid-1")
        val home = open(0)
        assertEquals("我的关注", home.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("乐乐妈"), home.teamlistAdaper.data.map { it.nickname })
        // A follow_status of 1 marks a member this user follows.
        assertEquals(1, home.teamlistAdaper.data[0].follow_status)
        // The second tab switches the same screen to the fans list, and the title changes with it.
        home.findViewById<com.angcyo.tablayout.DslTabLayout>(R.id.tabTop).getChildAt(1).performClick()
        waitFor("fans") { home.teamlistAdaper.data.map { it.nickname } == listOf("小书虫爸爸") }
        assertEquals("我的粉丝", home.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
