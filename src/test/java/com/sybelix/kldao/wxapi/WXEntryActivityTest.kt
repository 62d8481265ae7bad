/*
 * Robolectric tests of how WXEntryActivity handles WeChat's SendAuth answer; each test opens
 * LoginAct before building the entry activity from the intent that fromWeChat makes. A successful
 * answer must store the member the test server holds for that code in SharedUtil and then start
 * MainAct; a cancelled one must only close the activity and add no member.
 */
package com.sybelix.kldao.wxapi

import android.content.Intent
import android.widget.Button
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.SharedUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WXEntryActivityTest : AppTest() {

    /** The intent WeChat starts the entry activity with to answer the sign-in (its command type, COMMAND_SENDAUTH, is the answer's). */
    private fun fromWeChat(errCode: Int, code: String): Intent = weChatIntent(WXEntryActivity::class.java,
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wechat_sdk_demo_test" },
        "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER")

    @Test
    fun weChatSignInStoresTheMemberAndOpensMain() {
        launch(LoginAct::class.java).get().findViewById<Button>(R.id.btnLogin).performClick()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(BaseResp.ErrCode.ERR_OK, "seed-openid-1")).setup().get()
        // MainAct is started only after the sign-in round trip, so the test polls for it instead
        // of checking right after setup.
        waitFor("MainAct") { nextStarted(entry)?.component?.className == MainAct::class.java.name }
        // The code sent in the answer is matched against the openid column of the members table,
        // so the member seeded with that openid is the one expected to be signed in.
        val member = server.rows("members").first { it.get("openid").asString == "seed-openid-1" }
        assertEquals(member.get("token").asString, SharedUtil.get().getString("token"))
        assertEquals("1", SharedUtil.get().getString("member_id"))
        assertEquals("13800000001", SharedUtil.get().getString("phone"))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun cancelledSignInJustCloses() {
        launch(LoginAct::class.java)
        val members = server.rows("members").size
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, "")).setup().get()
        assertTrue(entry.isFinishing)
        assertEquals(members, server.rows("members").size)
        assertEquals("", SharedUtil.get().getString("token"))
    }
}
