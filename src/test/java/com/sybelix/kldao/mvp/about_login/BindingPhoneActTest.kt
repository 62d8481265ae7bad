/*
 * Drives the phone-binding screen against the stub server. On success, the number must land in
 * three places: the server's member row, the saved "phone" setting and the cached profile. A
 * malformed number is refused on the device before any code is sent. A wrong code is refused by
 * the server, and the screen stays open.
 */
package com.sybelix.kldao.mvp.about_login

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BindingPhoneActTest : AppTest() {

    @Test
    fun sendsACodeAndBindsThePhone() {
        signIn("seed-openid-3")
        val act = launch(BindingPhoneAct::class.java).get()
        // smsCode types the number, taps 获取验证码 and waits for the code the server recorded, so the
        // code typed here is the real one.
        act.findViewById<EditText>(R.id.etCode).setText(smsCode(act, R.id.etTel, "13900000003"))
        act.findViewById<Button>(R.id.btnSure).performClick()
        // A finishing activity is the only sign the test uses that the bind went through.
        waitFor("the bind") { act.isFinishing }
        assertEquals("13900000003", member(3).get("mobile").asString)
        assertEquals("13900000003", SharedUtil.get().getString("phone"))
        assertEquals("13900000003", MyConstant.myInfo.member.mobile)
    }

    @Test
    fun badNumberAndWrongCodeAreRefused() {
        signIn("seed-openid-3")
        val act = launch(BindingPhoneAct::class.java).get()
        // Seven digits fail the screen's own check, which the missing SMS record below confirms.
        act.findViewById<EditText>(R.id.etTel).setText("1390000")
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(server.lastSmsCode("1390000"))

        act.findViewById<EditText>(R.id.etTel).setText("13900000003")
        // The number is valid but the code isn't one the server sent, so the request is made and
        // then refused.
        act.findViewById<EditText>(R.id.etCode).setText("0000")
        act.findViewById<Button>(R.id.btnSure).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(act.isFinishing)
        // The member's mobile stays empty, so nothing was bound.
        assertEquals("", member(3).get("mobile").asString)
    }
}
