/*
 * Checks the login screen. The agreement popup opens on every launch until 同意 is pressed, and its
 * buttons stay reachable on a small screen. The login button sends a WeChat authorisation request
 * with the user-info scope to an installed WeChat package. A saved token skips straight to the
 * main screen. The two agreement links open pages whose URLs the stub server really serves.
 */
package com.sybelix.kldao.mvp.about_login

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class LoginActTest : AppTest() {

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun agreementPopupShowsUntilAgreed() {
        launch(LoginAct::class.java)
        // Launching the login screen shows the agreement popup without any click.
        val first = ShadowDialog.getLatestDialog()
        val agreement = viewsOf(first.window!!.decorView, WebView::class.java).single()
        assertEquals(server.baseUrl + "index/index/agreement", shadowOf(agreement).lastLoadedUrl)
        // Idling lets layout run, so the button heights below are measured values rather than
        // zero.
        shadowOf(Looper.getMainLooper()).idle()
        // On a small screen the text gives way to the buttons, the only way out of the popup.
        for (button in listOf(R.id.tvDisagree, R.id.tvAgree)) assertTrue(first.findViewById<View>(button).height > 0)
        // Disagreeing closes the popup and saves "openAgreement" as false, so the next launch asks
        // again.
        clickText(first.window!!.decorView, "不同意")
        assertFalse(first.isShowing)
        assertFalse(SharedUtil.get().getBoolean("openAgreement"))

        launch(LoginAct::class.java)
        val second = ShadowDialog.getLatestDialog()
        // A new popup object shows, not the first one reopened.
        assertTrue(second !== first && second.isShowing)
        clickText(second.window!!.decorView, "同意")
        assertFalse(second.isShowing)
        assertTrue(SharedUtil.get().getBoolean("openAgreement"))

        launch(LoginAct::class.java)
        // After agreeing, a third launch adds no dialog, and the latest one is still the second.
        assertSame(second, ShadowDialog.getLatestDialog())
    }

    @Test
    fun loginAsksWeChatForTheUserInfo() {
        // WeChat installed, signed with the certificate the SDK checks for.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        val wechat = PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        }
        // Installing the package makes WeChat count as present on the device, which is needed
        // before the login button starts anything.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(wechat)
        val login = launch(LoginAct::class.java).get()
        login.findViewById<Button>(R.id.btnLogin).performClick()
        val request = nextStarted(login)!!
        assertEquals("com.tencent.mm", request.component!!.packageName)
        // Decoding the extras as SendAuth.Req shows the request asks for snsapi_userinfo.
        assertEquals("snsapi_userinfo", SendAuth.Req().apply { fromBundle(request.extras) }.scope)
    }

    @Test
    fun storedTokenGoesStraightToMain() {
        // signIn saves a token, so the screen finishes and starts MainAct on its own.
        signIn()
        val login = launch(LoginAct::class.java).get()
        assertEquals(MainAct::class.java.name, nextStarted(login)!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun agreementLinksOpenThePagesTheServerServes() {
        val login = launch(LoginAct::class.java).get()
        // Each row is a List<Any>, so the link id needs the Int cast below.
        for ((link, title, path, heading) in listOf(
            listOf(R.id.tvUserAgreement, "用户协议", "index/index/agreement", "用户协议"),
            listOf(R.id.tvPrivacyPolicy, "隐私协议", "index/index/privacy", "隐私政策")
        )) {
            login.findViewById<TextView>(link as Int).performClick()
            // The intent the link started is fed to a real AgreementAct to see what that screen
            // does with it.
            val page = Robolectric.buildActivity(AgreementAct::class.java, nextStarted(login)).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.tvTitle).text.toString())
            val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
            assertEquals(server.baseUrl + path, url)
            // Fetching the URL over HTTP confirms the stub server serves it. The heading differs
            // from the title for the privacy page (隐私政策 against 隐私协议).
            assertTrue(URL(url).readText().contains("<h1>$heading</h1>"))
        }
    }
}
