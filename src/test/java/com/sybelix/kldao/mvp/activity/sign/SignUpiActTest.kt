/*
 * Tests the sign-up package screen. The team card shows only when a team id is passed. Sending
 * checks the agreement box first and then the package choice. A free package makes a paid order,
 * joins the team and opens the registrations. A paid package makes an unpaid order that changes
 * only when the server marks it paid and WXPayEntryActivity reports success. A refused order shows
 * the server's reason.
 */
package com.sybelix.kldao.mvp.activity.sign

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.HtmlPageAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.activity.signinformation.SignInforAct
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class SignUpiActTest : AppTest() {

    /**
     * Opens the screen for an activity and an optional team (0 for none), and waits until the
     * package list has rows.
     */
    private fun signUp(activityId: Int, teamId: Int = 0): SignUpiAct {
        val act = launch(SignUpiAct::class.java, Bundle().apply { putInt("activity_id", activityId); putInt("team_id", teamId) }).get()
        waitFor("packages") { (act.findViewById<RecyclerView>(R.id.rl_signList).adapter?.itemCount ?: 0) > 0 }
        return act
    }

    /** The result screen as WeChat starts it after a payment. */
    private fun payResult(errCode: Int): WXPayEntryActivity = Robolectric.buildActivity(WXPayEntryActivity::class.java,
        weChatIntent(WXPayEntryActivity::class.java, PayResp().apply { this.errCode = errCode }, "weixin://pay")).setup().get()

    @Test
    fun freePackageOfATeamSignsUpAndOpensTheRegistrations() {
        signIn("seed-openid-3")
        // Activity 2 with team 2 shows the team card with that team's name.
        val act = signUp(2, 2)
        val card = act.findViewById<View>(R.id.rl_teamBaoming)
        assertEquals("南京读书会", card.findViewById<TextView>(R.id.tv_teamName).text.toString())
        assertEquals(View.VISIBLE, card.visibility)

        // The agreement link is pointed at the test server before the link is tapped.
        AppSetting.agreement_link = server.baseUrl + "index/index/agreement"
        act.findViewById<View>(R.id.signUserAgreement).performClick()
        assertEquals(HtmlPageAct::class.java.name, nextStarted(act)!!.component!!.className)
        act.findViewById<View>(R.id.tv_signGo).performClick()
        // The agreement box is checked before the package choice.
        assertEquals("需勾选用户协议！", ShadowToast.getTextOfLatestToast())
        act.findViewById<View>(R.id.singradiobutton).performClick()
        act.findViewById<View>(R.id.tv_signGo).performClick()
        assertEquals("请选择一个商品！", ShadowToast.getTextOfLatestToast())

        row(act.findViewById(R.id.rl_signList), 0).findViewById<View>(R.id.rb_butt).performClick()
        act.findViewById<View>(R.id.tv_signGo).performClick()
        waitFor("registrations") { nextStarted(act)?.component?.className == RegistrationdAct::class.java.name }
        val order = server.rows("orders").single()
        // The free package's order is stored as already paid (pay_status 1), and the member is
        // added to team 2.
        assertEquals(listOf(3, 3, 2, 1), listOf("member_id", "goods_id", "team_id", "pay_status").map { order.get(it).asInt })
        assertTrue(server.rows("team_members").any { it.get("team_id").asInt == 2 && it.get("member_id").asInt == 3 })
    }

    @Test
    fun paidPackageMakesAnOrderThatStaysUnpaidUntilThePaymentIsReported() {
        signIn("seed-openid-3")
        val act = signUp(1)
        // With no team passed, the team card is hidden.
        assertEquals(View.GONE, act.findViewById<View>(R.id.rl_teamBaoming).visibility)
        act.findViewById<View>(R.id.singradiobutton).performClick()
        // Row 1 is the paid package, priced at 59.00.
        row(act.findViewById(R.id.rl_signList), 1).findViewById<View>(R.id.rb_butt).performClick()
        act.findViewById<View>(R.id.tv_signGo).performClick()
        waitFor("order") { server.rows("orders").isNotEmpty() }
        val order = server.rows("orders").single()
        assertEquals("59.00", order.get("pay_price").asString)

        // errCode -2 shows the cancel state and leaves the order unpaid.
        assertEquals("取消支付", payResult(-2).findViewById<TextView>(R.id.tvPayState).text.toString())
        assertEquals(0, server.rows("orders").single().get("pay_status").asInt)

        // Sign-up screens that the user has left no longer react to the payment.
        val left = listOf(launch(SignUpiAct::class.java, Bundle().apply { putInt("activity_id", 1) }),
            launch(SignInforAct::class.java, Bundle().apply { putInt("activity_id", 1); putInt("goodID", 1) })).map { it.destroy().get() }
        // markPaid sets the order paid on the server. The success result at errCode 0 then shows
        // "支付成功".
        assertTrue(server.markPaid(order.get("order_no").asString))
        assertEquals("支付成功", payResult(0).findViewById<TextView>(R.id.tvPayState).text.toString())
        // The sign-up screen that is still open reacts to the success by starting
        // RegistrationdAct.
        assertEquals(RegistrationdAct::class.java.name, nextStarted(act)!!.component!!.className)
        assertTrue(left.all { nextStarted(it) == null })
        assertEquals(1, server.rows("orders").single().get("pay_status").asInt)
    }

    @Test
    fun aFailedOrderShowsTheServersReason() {
        signIn("seed-openid-3")
        // Activity 1 with team 2 is refused by the server, and no order is stored.
        val act = signUp(1, 2)
        act.findViewById<View>(R.id.singradiobutton).performClick()
        row(act.findViewById(R.id.rl_signList), 0).findViewById<View>(R.id.rb_butt).performClick()
        act.findViewById<View>(R.id.tv_signGo).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "团队不存在" }
        assertTrue(server.rows("orders").isEmpty())
    }
}
