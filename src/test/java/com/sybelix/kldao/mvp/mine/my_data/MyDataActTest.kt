/*
 * Tests the profile screen. It shows the cached member fields, saves sex and birthday changes to
 * the server, clears the media cache, and signs out. Each save is checked twice: once in the
 * server's member row and once in the on-screen text. The last case expires the token after the
 * screen loads, so a save is refused and both the row and the label keep their old values.
 */
package com.sybelix.kldao.mvp.mine.my_data

import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class MyDataActTest : AppTest() {

    @Test
    fun profileShowsTheMemberAndSavesSexAndBirthday() {
        signInWithProfile()
        val act = launch(MyDataAct::class.java).get()
        assertEquals("跑跑妈妈", act.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals("女", act.findViewById<TextView>(R.id.tvSex).text.toString())
        assertEquals("1988-05-01", act.findViewById<TextView>(R.id.tvBirthday).text.toString())
        // The email and name-check rows are expected to contain only their labels, not the
        // member's phone or signature values.
        assertEquals(listOf("手机号", "个性签名"), listOf(R.id.llEmail, R.id.llCheckName).flatMap { texts(act.findViewById(it)) })

        act.findViewById<android.view.View>(R.id.llSex).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        // Choosing "男" is stored on the server as "1". The seeded profile has "2", which the last
        // test relies on.
        waitFor("sex saved") { member(1).get("sex").asString == "1" }
        waitFor("sex shown") { act.findViewById<TextView>(R.id.tvSex).text.toString() == "男" }

        act.findViewById<android.view.View>(R.id.llBirthday).performClick()
        // 29 February 2000 is a valid leap day, so the picked date must be saved and shown exactly
        // as "2000-02-29".
        pickInDialog(2000, 2, 29)
        waitFor("birthday saved") { member(1).get("birthday").asString == "2000-02-29" }
        waitFor("birthday shown") { act.findViewById<TextView>(R.id.tvBirthday).text.toString() == "2000-02-29" }
        // the other fields went out with their cached values
        assertEquals("坚持就是胜利", member(1).get("signature").asString)
    }

    @Test
    fun cacheIsClearedAndSignOutForgetsTheCredentials() {
        signInWithProfile()
        // Writes 4096 bytes into the app's media folder so the cache label has a nonzero size to
        // start from.
        File(FileManager.myPath(), "clip.mp4").writeBytes(ByteArray(4096))
        val act = launch(MyDataAct::class.java).get()
        val cache = act.findViewById<TextView>(R.id.tvHuanCun)
        val before = cache.text.toString()
        act.findViewById<android.view.View>(R.id.llHuanCun).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assert(cache.text.toString() != before) { before }
        // After the confirm dialog, the folder must measure 0 bytes, not just show a new label.
        assertEquals(0L, FileManager.getFileSize(File(FileManager.myPath())))

        act.findViewById<android.view.View>(R.id.tv_tuichu).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The fallback "x" keeps these checks from passing just because a key is missing.
        assertEquals("", SharedUtil.get().getString("token", "x"))
        assertEquals("", SharedUtil.get().getString("member_id", "x"))
        // Signing out opens the login screen and also finishes this one.
        assertEquals(LoginAct::class.java.name, nextStarted(act)!!.component!!.className)
        assert(act.isFinishing)
    }

    @Test
    fun aRefusedSaveLeavesTheProfileAsItWas() {
        signInWithProfile()
        val act = launch(MyDataAct::class.java).get()
        // The token is replaced only after the screen has loaded with the real one, so just the
        // later save request is refused.
        SharedUtil.get().saveString("token", "expired")
        act.findViewById<android.view.View>(R.id.llSex).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        // The test waits for any toast because the exact refusal text comes from the server reply.
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("2", member(1).get("sex").asString)
        assertEquals("女", act.findViewById<TextView>(R.id.tvSex).text.toString())
    }
}
