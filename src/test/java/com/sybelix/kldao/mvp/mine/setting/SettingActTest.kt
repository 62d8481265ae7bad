package com.sybelix.kldao.mvp.mine.setting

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

    private fun member1() = server.rows("members").first { it.get("member_id").asInt == 1 }

    @Test
    fun logsOutAfterConfirming() {
        signIn("seed-openid-1")
        val act = launch(SettingAct::class.java).get()
        assertEquals("V1.0", act.findViewById<TextView>(R.id.tvVersion).text.toString())
        act.findViewById<TextView>(R.id.tvLoginOut).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor("LoginAct") { nextStarted(act)?.component?.className == LoginAct::class.java.name }
        assertEquals("", SharedUtil.get().getString("token"))
        assertEquals("", member1().get("token").asString)
    }

    private fun openModifyPass(): ModifyPassAct {
        server.db.find("members", "member_id", 1)!!.addProperty("password", "oldpassword12")
        signIn("seed-openid-1")
        val setting = launch(SettingAct::class.java).get()
        setting.findViewById<android.view.View>(R.id.llModifyPass).performClick()
        return Robolectric.buildActivity(ModifyPassAct::class.java, nextStarted(setting)).setup().get()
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
        assertEquals("newpassword12", member1().get("password").asString)
        assertEquals("newpassword12", SharedUtil.get().getString("pass"))
    }

    @Test
    fun passwordChangeRefusesMismatchAndAWrongOldPassword() {
        val act = openModifyPass()
        changePass(act, "oldpassword12", "newpassword12", "newpassword13")
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast())
        changePass(act, "oldpassword99", "newpassword12", "newpassword12")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(act.isFinishing)
        assertEquals("oldpassword12", member1().get("password").asString)
    }

    private fun openModifyTel(): ModifyTelAct {
        signIn("seed-openid-1")
        val setting = launch(SettingAct::class.java).get()
        setting.findViewById<android.view.View>(R.id.llModifyTel).performClick()
        return Robolectric.buildActivity(ModifyTelAct::class.java, nextStarted(setting)).setup().get()
    }

    private fun changeTel(act: ModifyTelAct, old: String, new: String, code: String) {
        act.findViewById<EditText>(R.id.etOldTel).setText(old)
        act.findViewById<EditText>(R.id.etNewTel).setText(new)
        act.findViewById<EditText>(R.id.etPass).setText("123456")
        act.findViewById<EditText>(R.id.etCode).setText(code)
        act.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    @Test
    fun changesThePhoneAndSignsOut() {
        SharedUtil.get().saveString("fingerprint", "13800000001")
        val act = openModifyTel()
        act.findViewById<EditText>(R.id.etNewTel).setText("13900000011")
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode("13900000011") != null }
        changeTel(act, "13800000001", "13900000011", server.lastSmsCode("13900000011")!!)
        waitFor("LoginAct") { nextStarted(act)?.component?.className == LoginAct::class.java.name }
        assertEquals("13900000011", member1().get("mobile").asString)
        assertEquals("13900000011", SharedUtil.get().getString("phone"))
        assertEquals("13900000011", SharedUtil.get().getString("fingerprint"))
        assertEquals("", SharedUtil.get().getString("token"))
    }

    @Test
    fun phoneChangeRefusesABadNumberAndAWrongOldPhone() {
        val act = openModifyTel()
        changeTel(act, "13800000001", "1390", "1234")
        assertEquals("新手机号输入错误", ShadowToast.getTextOfLatestToast())
        act.findViewById<EditText>(R.id.etNewTel).setText("13900000011")
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode("13900000011") != null }
        changeTel(act, "13800000002", "13900000011", server.lastSmsCode("13900000011")!!)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "原手机号不正确" }
        assertEquals("13800000001", member1().get("mobile").asString)
        assertFalse(act.isFinishing)
    }
}
