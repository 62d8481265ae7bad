/*
 * Drives the password reset screen. A real SMS code together with two matching passwords of at
 * least 12 characters changes the member's stored password. Short or differing passwords are
 * refused on the device. A wrong code is refused by the server, and the seed password is left
 * unchanged.
 */
package com.sybelix.kldao.mvp.about_login

import android.widget.Button
import android.widget.EditText
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgetPassActTest : AppTest() {

    private val phone = "13800000001"
    /**
     * Reads the password the server holds now for the member with this phone.
     */
    private fun password() = server.rows("members").first { it.get("mobile").asString == phone }.get("password").asString

    /**
     * Fills every field except the phone and submits, so each test sets the phone beforehand,
     * either directly or through smsCode.
     */
    private fun fill(act: ForgetPassAct, code: String, pass1: String, pass2: String) {
        act.findViewById<EditText>(R.id.etCode).setText(code)
        act.findViewById<EditText>(R.id.etPass1).setText(pass1)
        act.findViewById<EditText>(R.id.etPass2).setText(pass2)
        act.findViewById<Button>(R.id.btnSure).performClick()
    }

    @Test
    fun resetsThePasswordWithAnSmsCode() {
        val act = launch(ForgetPassAct::class.java).get()
        fill(act, smsCode(act, R.id.etTel, phone), "newpassword12", "newpassword12")
        waitFor("the reset") { act.isFinishing }
        assertEquals("newpassword12", password())
    }

    @Test
    fun refusesShortOrDifferentPasswordsAndAWrongCode() {
        val act = launch(ForgetPassAct::class.java).get()
        act.findViewById<EditText>(R.id.etTel).setText(phone)
        // "short" has 5 characters, below the 12 required, so the code is never checked.
        fill(act, "1234", "short", "short")
        assertEquals("请输入至少12位密码", ShadowToast.getTextOfLatestToast())
        fill(act, "1234", "newpassword12", "newpassword13")
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        // Both passwords now pass the screen's checks, so only the server's code check can refuse
        // "1234".
        fill(act, "1234", "newpassword12", "newpassword12")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(act.isFinishing)
        // The seed password is still in place after all three attempts.
        assertEquals("123456", password())
    }
}
