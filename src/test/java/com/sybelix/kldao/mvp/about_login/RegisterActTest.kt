package com.sybelix.kldao.mvp.about_login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RegisterActTest : AppTest() {

    private val phone = "13900000009"
    private val pass = "abcdefghijkl"

    private fun text(act: Activity, id: Int, value: String) = act.findViewById<EditText>(id).setText(value)
    private fun sure(act: Activity) = act.findViewById<Button>(R.id.btnSure).performClick()

    /** Step 1 up to the accepted code. */
    private fun registerWithCode(): RegisterAct {
        val act = launch(RegisterAct::class.java).get()
        text(act, R.id.etTel, phone)
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode(phone) != null }
        text(act, R.id.etCode, server.lastSmsCode(phone)!!)
        sure(act)
        waitFor("the password step") { act.findViewById<View>(R.id.etPass1).visibility == View.VISIBLE }
        return act
    }

    @Test
    fun registersWithAvatarSignsInAndOffersFingerprint() {
        val register = registerWithCode()
        text(register, R.id.etPass1, pass)
        text(register, R.id.etPass2, pass)
        sure(register)
        val setData = Robolectric.buildActivity(SetMyDataAct::class.java, nextStarted(register)).setup().get()

        // The avatar, picked from the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setData.findViewById<RelativeLayout>(R.id.rlHead).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择")
        val picker = shadowOf(setData).nextStartedActivityForResult
        val image = imageFile("head.png")
        shadowOf(setData).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", arrayListOf(image.path)))
        waitFor("the avatar upload") { setData.avatar.isNotEmpty() }

        text(setData, R.id.etNickname, "新用户")
        sure(setData)
        waitFor("the sign-in") { SharedUtil.get().getString("token").isNotEmpty() }
        val member = server.rows("members").first { it.get("mobile").asString == phone }
        assertEquals("新用户", member.get("nickname").asString)
        assertEquals(pass, member.get("password").asString)
        assertEquals(setData.avatar, member.get("headimgurl").asString)
        assertTrue(setData.avatar.startsWith(server.baseUrl + "files/"))
        assertEquals(member.get("token").asString, SharedUtil.get().getString("token"))
        assertEquals(phone, SharedUtil.get().getString("phone"))
        assertEquals(SetFingerprintAct::class.java.name, nextStarted(setData)!!.component!!.className)
    }

    @Test
    fun wrongCodeKeepsTheFirstStep() {
        val act = launch(RegisterAct::class.java).get()
        text(act, R.id.etTel, phone)
        text(act, R.id.etCode, "0000")
        sure(act)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals(View.GONE, act.findViewById<View>(R.id.etPass1).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.etTel).visibility)
    }

    @Test
    fun passwordsMustBeLongAndMatch() {
        val act = registerWithCode()
        text(act, R.id.etPass1, "short")
        text(act, R.id.etPass2, "short")
        sure(act)
        assertEquals("请输入至少12位密码", ShadowToast.getTextOfLatestToast())
        text(act, R.id.etPass1, pass)
        text(act, R.id.etPass2, pass + "x")
        sure(act)
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(act))
    }

    @Test
    fun registeringATakenPhoneFails() {
        val bundle = android.os.Bundle().apply { putString("phonenumber", "13800000001"); putString("password", pass) }
        val act = launch(SetMyDataAct::class.java, bundle).get()
        sure(act)
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        text(act, R.id.etNickname, "重名")
        sure(act)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "手机号已注册" }
        assertEquals("", SharedUtil.get().getString("token"))
        assertEquals(null, nextStarted(act))
    }
}
