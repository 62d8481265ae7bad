/*
 * Exercises the points-exchange product screen. The screen is opened with a goods_id and loads the
 * product, and its exchange button opens an address-choice dialog whose tv_ok confirms the order.
 * The tests add addresses straight to the server with addAddress, and each opening of the dialog
 * is expected to show the current list. A successful exchange finishes the activity and writes one
 * order, lowering the member's score and the product's stock. A refusal leaves both the tables and
 * the screen as they were.
 */
package com.sybelix.kldao.mvp.activity.buyshoping

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BuyShopingActTest : AppTest() {

    /**
     * The id goes in as a String extra, not an Int.
     */
    private fun open(goodsId: String) = launch(BuyShopingAct::class.java, Bundle().apply { putString("goods_id", goodsId) }).get()

    @Test
    fun showsTheProductAndExchangesItForTheChosenAddress() {
        signInWithProfile()
        val address = addAddress("张三", 1)
        val act = open("1")
        waitFor("detail") { act.findViewById<TextView>(R.id.tv_goodsTitle).text.toString() == "儿童水杯" }
        assertEquals("304不锈钢儿童水杯", act.findViewById<TextView>(R.id.tv_goodsDesc).text.toString())
        act.findViewById<View>(R.id.tv_duihuan).performClick()
        waitFor("address choice") { ShadowDialog.getLatestDialog()?.isShowing == true && texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("张三") }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_ok).performClick()
        waitFor("exchanged") { act.isFinishing }
        // single() fails if the confirm wrote no order or more than one.
        val order = server.rows("orders").single()
        assertEquals(2, order.get("order_type").asInt)
        // The order carries the chosen address's name; the score and stock below are read back
        // after exactly one exchange.
        assertEquals("张三", order.get("buy_name").asString)
        assertEquals(20, member(1).get("score").asInt)
        assertEquals(19, server.rows("shop_goods").first { it.get("goods_id").asInt == 1 }.get("goods_number").asInt)
        assertTrue(address.isNotEmpty())
    }

    @Test
    fun tooFewPointsIsRefusedAndWithNoAddressOneCanBeAdded() {
        signInWithProfile()
        val act = open("2")
        waitFor("detail") { act.findViewById<TextView>(R.id.tv_goodsTitle).text.toString() == "绘本" }
        act.findViewById<View>(R.id.tv_duihuan).performClick()
        waitFor("address choice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // With no saved address the dialog offers tv_add, which opens the address form instead of
        // confirming.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_add).performClick()
        assertEquals(AddAddressAct::class.java.name, nextStarted(act)!!.component!!.className)

        // The address is added on the server, not through the form, so the dialog must fetch the
        // list again when it next opens for the new address to show.
        addAddress("李四")
        act.findViewById<View>(R.id.tv_duihuan).performClick()
        waitFor("address choice") { ShadowDialog.getLatestDialog()?.isShowing == true && texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("李四") }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_ok).performClick()
        // The member's score does not cover goods 2, so the confirm is refused with a toast.
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "积分不足" }
        // A refusal writes no order and keeps the screen open, unlike the success path, which
        // finishes it.
        assertTrue(server.rows("orders").isEmpty() && !act.isFinishing)
    }
}
