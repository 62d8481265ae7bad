/*
 * Tests the registration list and the order detail. Each test seeds one paid order with an
 * address-edit deadline. Giving an address through the dialog before the deadline stores it and
 * changes the row's button label. After the deadline, only a local toast appears. The detail
 * screen shows the order's fields, or the server's message for an unknown id.
 */
package com.sybelix.kldao.mvp.activity.registrationd

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.orderdetails.OrderDetailsAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj
import server.now

class RegistrationdActTest : AppTest() {

    /**
     * Inserts a paid order of type 2 for member 1 and returns its id. editUntil is the deadline in
     * seconds on the server's clock. An empty buyName makes the row offer "添加地址", and a set name
     * makes it offer "修改地址".
     */
    private fun order(editUntil: Long, buyName: String = "") = server.db.insert("orders", "order_id", obj("member_id" to 1, "order_type" to 2,
        "order_no" to "20260110000001", "goods_name" to "儿童水杯", "goods_image" to "", "total_price" to "100", "pay_status" to 1,
        "pay_at" to "2026-01-10 10:00:00", "create_at" to "2026-01-10 10:00:00", "delivery_status" to 0, "reg_info" to "[]",
        "edit_address_time" to editUntil, "buy_name" to buyName, "buy_mobile" to "", "buy_address" to "")).get("order_id").asInt

    @Test
    fun givesAnOrderItsAddressAndOpensItsDetail() {
        signInWithProfile()
        addAddress("张三")
        // The deadline is one hour ahead, so the row shows a remaining time and accepts changes.
        val id = order(now() + 3600)
        val act = launch(RegistrationdAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_registrationdList)
        waitFor("orders") { texts(list).contains("添加地址") }
        assertTrue(texts(list).contains("报名时间：2026-01-10 10:00:00"))
        assertTrue(texts(list).any { it.startsWith("剩余修改时间") })
        row(list, 0).findViewById<View>(R.id.tv_dizhi).performClick()
        waitFor("address choice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's confirm button is found through its window's decor view.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_ok).performClick()
        waitFor("address given") { texts(list).contains("修改地址") }
        assertEquals(1, list.adapter!!.itemCount)
        val stored = server.rows("orders").single()
        assertEquals("张三", stored.get("buy_name").asString)
        // Spaces are removed before comparing, so this holds whether or not the stored address
        // separates its parts.
        assertEquals("浙江省杭州市西湖区文三路1号", stored.get("buy_address").asString.replace(" ", ""))

        row(list, 0).findViewById<View>(R.id.rl_all).performClick()
        val next = nextStarted(act)!!
        assertEquals(OrderDetailsAct::class.java.name, next.component!!.className)
        // The order id is passed on as a string.
        assertEquals(id.toString(), next.bundle.getString("order_id"))

        val detail = launch(OrderDetailsAct::class.java, next.bundle).get()
        waitFor("detail") { detail.findViewById<TextView>(R.id.tv_ordName).text.toString() == "儿童水杯" }
        // total_price "100" is shown as a point price.
        assertEquals("100积分", detail.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals("张三", detail.findViewById<View>(R.id.rl_msg).findViewById<TextView>(R.id.tv_name).text.toString())
        // No registrants and no delivery yet: their sections stay hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.ll_downAll, R.id.ll_wuliu, R.id.rl_wuliu).map { detail.findViewById<View>(it).visibility })
    }

    @Test
    fun anAddressCanNotBeChangedAfterItsDeadline() {
        signInWithProfile()
        // The deadline passed a minute ago, and the order already has a recipient name.
        order(now() - 60, "张三")
        val act = launch(RegistrationdAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_registrationdList)
        waitFor("orders") { texts(list).contains("修改地址") }
        row(list, 0).findViewById<View>(R.id.tv_dizhi).performClick()
        // No dialog is opened. The refusal is a local toast.
        assertEquals("已经过了修改时间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnknownOrderShowsTheServersMessage() {
        signInWithProfile()
        launch(OrderDetailsAct::class.java, Bundle().apply { putString("order_id", "99") })
        // The server's message for the unknown id 99 is shown as a toast.
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "订单不存在" }
    }
}
