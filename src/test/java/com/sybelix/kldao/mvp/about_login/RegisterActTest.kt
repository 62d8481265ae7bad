/*
 * Drives sign-up from start to finish against the test server. RegisterAct first takes the phone
 * number and SMS code, then swaps in a password step. SetMyDataAct is then started with the Intent
 * that RegisterAct fired, and it collects the avatar and nickname before signing in.
 * registerWithCode is the shared first step the other tests build on. Each test then checks the
 * screens, the toasts, the server's members rows and what SharedUtil keeps.
 */
package com.sybelix.kldao.mvp.about_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class RegisterActTest : AppTest() {

    private val phone = "13900000009"
    /**
     * Twelve characters, the length passwordsMustBeLongAndMatch shows is the shortest accepted; a
     * five-character password is refused there.
     */
    private val pass = "abcdefghijkl"

    private fun sure(act: Activity) = act.findViewById<Button>(R.id.btnSure).performClick()

    /** Step 1 up to the accepted code. */
    private fun registerWithCode(): RegisterAct {
        val act = launch(RegisterAct::class.java).get()
        // The code typed here comes from smsCode for this phone field. wrongCodeKeepsTheFirstStep
        // types a fixed code instead and is refused.
        act.type(R.id.etCode, smsCode(act, R.id.etTel, phone))
        sure(act)
        // Callers type passwords as soon as this returns, so it returns only once etPass1 has
        // become visible.
        waitFor("the password step") { act.findViewById<View>(R.id.etPass1).visibility == View.VISIBLE }
        return act
    }

    @Test
    fun registersWithAvatarSignsInAndOffersFingerprint() {
        val register = registerWithCode()
        register.type(R.id.etPass1, pass)
        register.type(R.id.etPass2, pass)
        sure(register)
        // SetMyDataAct is built from the exact Intent RegisterAct started, so the phone and
        // password it carries come from the first screen and not from the test.
        val setData = Robolectric.buildActivity(SetMyDataAct::class.java, nextStarted(register)).setup().get()

        // The avatar, picked from the album.
        setData.findViewById<RelativeLayout>(R.id.rlHead).performClick()
        chooseFromAlbum(setData, imageFile("head.png"))
        waitFor("the avatar upload") { setData.avatar.isNotEmpty() }

        setData.type(R.id.etNickname, "新用户")
        sure(setData)
        // A non-empty stored token is the sign of a finished sign-in. The assertions below compare
        // it with the token the server saved on the new member row.
        waitFor("the sign-in") { SharedUtil.get().getString("token").isNotEmpty() }
        val member = server.rows("members").first { it.get("mobile").asString == phone }
        assertEquals("新用户", member.get("nickname").asString)
        assertEquals(pass, member.get("password").asString)
        assertEquals(setData.avatar, member.get("headimgurl").asString)
        assertTrue(setData.avatar.startsWith(server.baseUrl + "files/"))
        assertEquals(member.get("token").asString, SharedUtil.get().getString("token"))
        assertEquals(phone, SharedUtil.get().getString("phone"))
        assertEquals("", SharedUtil.get().getString("pass"))
        // After setting up the profile, the next screen is the fingerprint offer.
        assertEquals(SetFingerprintAct::class.java.name, nextStarted(setData)!!.component!!.className)
    }

    @Test
    fun wrongCodeKeepsTheFirstStep() {
        val act = launch(RegisterAct::class.java).get()
        act.type(R.id.etTel, phone)
        // The phone is typed directly because no code is requested in this test. The fixed code is
        // refused.
        act.type(R.id.etCode, "0000")
        sure(act)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The step does not advance: the password field stays gone and the phone field stays
        // shown.
        assertEquals(View.GONE, act.findViewById<View>(R.id.etPass1).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.etTel).visibility)
    }

    @Test
    fun passwordsMustBeLongAndMatch() {
        val act = registerWithCode()
        // Once the code is accepted, both the code field and its request control are hidden.
        assertFalse(act.findViewById<View>(R.id.etCode).isShown || act.findViewById<View>(R.id.tvGetCode).isShown)
        act.type(R.id.etPass1, "short")
        act.type(R.id.etPass2, "short")
        sure(act)
        // Length is checked first, so two equal short passwords get the length toast.
        assertEquals("请输入至少12位密码", ShadowToast.getTextOfLatestToast())
        act.type(R.id.etPass1, pass)
        act.type(R.id.etPass2, pass + "x")
        sure(act)
        // A long enough pair that differs by one trailing character gets the mismatch toast.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(act))
    }

    @Test
    fun registeringATakenPhoneFails() {
        // Starts SetMyDataAct directly with a bundle holding a phone the server already has,
        // skipping RegisterAct.
        val bundle = android.os.Bundle().apply { putString("phonenumber", "13800000001"); putString("password", pass) }
        val act = launch(SetMyDataAct::class.java, bundle).get()
        sure(act)
        // An empty nickname is refused before any request is made.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        act.type(R.id.etNickname, "重名")
        sure(act)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "手机号已注册" }
        // The refusal leaves no token stored and starts no further screen.
        assertEquals("", SharedUtil.get().getString("token"))
        assertEquals(null, nextStarted(act))
    }
}
