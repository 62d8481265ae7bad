/*
 * Tests CheckPhoneAct. With the phone saved in SharedUtil, tvGetCode must make the server send a
 * code to that number. btnNext with a wrong code shows a refusal toast and keeps the screen open;
 * with the code the server last sent, the screen finishes.
 */
package com.sybelix.kldao.mvp.mine.check_phone

import android.view.View
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CheckPhoneActTest : AppTest() {

    @Test
    fun sendsACodeToTheSavedPhoneAndGoesOnOnlyWithIt() {
        signIn("seed-openid-1")
        SharedUtil.get().saveString("phone", "13800000001")
        val act = launch(CheckPhoneAct::class.java).get()
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode("13800000001") != null }

        act.type(R.id.etCode, "0000")
        act.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(act.isFinishing)

        // server.lastSmsCode gives the code the server recorded for that number.
        act.type(R.id.etCode, server.lastSmsCode("13800000001")!!)
        act.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the check") { act.isFinishing }
    }
}
