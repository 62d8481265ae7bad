/*
 * Tests the settings screen and the two edit screens it opens. Logging out clears the token both
 * on the device and in the server's member row. The password change is checked locally for
 * matching new entries and by the server for the right old password. The phone change is refused
 * locally for a malformed new number and by the server for a wrong old one. A successful phone
 * change moves the stored phone and fingerprint values to the new number and signs the member out.
 * The helpers open each edit screen from its settings row and fill its form.
 */
package com.sybelix.kldao.mvp.mine.setting

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.mine.modify.ModifyPassAct
import com.sybelix.kldao.mvp.mine.modify.ModifyTelAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingActTest : AppTest() {

    @Test
    fun logsOutAfterConfirming() {
        signIn("seed-openid-1")
        val act = launch(SettingAct::class.java).get()
        assertEquals("V1.0", act.findViewById<TextView>(R.id.tvVersion).text.toString())
        act.findViewById<TextView>(R.id.tvLoginOut).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor("LoginAct") { nextStarted(act)?.component?.className == LoginAct::class.java.name }
        assertEquals("", SharedUtil.get().getString("token"))
        // Logout also clears the token in the server's member row, so the old token stops working
        // everywhere.
        assertEquals("", member(1).get("token").asString)
    }

    /** Signs in as the seed's first member and opens the screen that the setting row [entry] leads to. */
    private fun <T : Activity> openFromSetting(entry: Int, screen: Class<T>): T {
        signIn("seed-openid-1")
        val setting = launch(SettingAct::class.java).get()
        setting.findViewById<android.view.View>(entry).performClick()
        // The edit screen is built from the intent the settings screen actually started, so it
        // receives whatever extras that screen put in.
        return Robolectric.buildActivity(screen, nextStarted(setting)).setup().get()
    }

    private fun openModifyPass(): ModifyPassAct {
        // Gives member 1 a known password in the server row, which both password tests type as the
        // old one.
        server.db.find("members", "member_id", 1)!!.addProperty("password", "oldpassword12")
        return openFromSetting(R.id.llModifyPass, ModifyPassAct::class.java)
    }

    private fun changePass(act: ModifyPassAct, old: String, new1: String, new2: String) {
        act.findViewById<EditText>(R.id.etOlderPass).setText(old)
        act.findViewById<EditText>(R.id.etPass1).setText(new1)
        act.findViewById<EditText>(R.id.etPass2).setText(new2)
        act.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    @Test
    fun changesThePassword() {
        val act = openModifyPass()
        changePass(act, "oldpassword12", "newpassword12", "newpassword12")
        waitFor("the change") { act.isFinishing }
        assertEquals("newpassword12", member(1).get("password").asString)
        // The password stays on the server; the device keeps only the token.
        assertEquals("", SharedUtil.get().getString("pass"))
    }

    @Test
    fun passwordChangeRefusesMismatchAndAWrongOldPassword() {
        val act = openModifyPass()
        changePass(act, "oldpassword12", "newpassword12", "newpassword13")
        // The mismatch is refused on the device, so the toast is there at once and no request is
        // sent.
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast())
        changePass(act, "oldpassword99", "newpassword12", "newpassword12")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(act.isFinishing)
        // The server's copy is unchanged after both refusals.
        assertEquals("oldpassword12", member(1).get("password").asString)
    }

    private fun openModifyTel() = openFromSetting(R.id.llModifyTel, ModifyTelAct::class.java)

    private fun changeTel(act: ModifyTelAct, old: String, new: String, code: String) {
        act.findViewById<EditText>(R.id.etOldTel).setText(old)
        act.findViewById<EditText>(R.id.etNewTel).setText(new)
        // The password field is always filled with the same value, so each phone test differs only
        // in the phone numbers and the code.
        act.findViewById<EditText>(R.id.etPass).setText("123456")
        act.findViewById<EditText>(R.id.etCode).setText(code)
        act.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    @Test
    fun changesThePhoneAndSignsOut() {
        // Stores the old number as the fingerprint login, so the test can check that it moves to
        // the new number.
        SharedUtil.get().saveString("fingerprint", "13800000001")
        val act = openModifyTel()
        // The SMS code is requested for the new number through the screen's own field and then
        // typed back in.
        changeTel(act, "13800000001", "13900000011", smsCode(act, R.id.etNewTel, "13900000011"))
        waitFor("LoginAct") { nextStarted(act)?.component?.className == LoginAct::class.java.name }
        assertEquals("13900000011", member(1).get("mobile").asString)
        assertEquals("13900000011", SharedUtil.get().getString("phone"))
        assertEquals("13900000011", SharedUtil.get().getString("fingerprint"))
        assertEquals("", SharedUtil.get().getString("token"))
    }

    @Test
    fun phoneChangeRefusesABadNumberAndAWrongOldPhone() {
        val act = openModifyTel()
        changeTel(act, "13800000001", "1390", "1234")
        // "1390" is too short to be a phone number, so the check fails on the device before any
        // code is needed.
        assertEquals("新手机号输入错误", ShadowToast.getTextOfLatestToast())
        // The old number here is not the member's, so the server refuses the change even with a
        // valid code.
        changeTel(act, "13800000002", "13900000011", smsCode(act, R.id.etNewTel, "13900000011"))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "原手机号不正确" }
        assertEquals("13800000001", member(1).get("mobile").asString)
        assertFalse(act.isFinishing)
    }
}
