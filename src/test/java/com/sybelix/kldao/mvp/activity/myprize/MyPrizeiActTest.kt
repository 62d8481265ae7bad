/*
 * Tests the prize list. An unclaimed prize is claimed by confirming an address in a dialog, after
 * which the same button opens the prize detail. A prize owned by another member is refused by the
 * server. After an address is added from the dialog, the reopened choice lists each address once.
 * Each test seeds prizes and addresses straight into the server tables, then follows the screens
 * through their asynchronous loads.
 */
package com.sybelix.kldao.mvp.activity.myprize

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.prizeidetails.PrizeiDetailsAct
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj

class MyPrizeiActTest : AppTest() {

    @Test
    fun aPrizeIsClaimedToAnAddressAndThenShowsItsDetail() {
        signIn("seed-openid-1")
        // A status of 0 with empty recipient fields is the unclaimed state, so the row's button
        // reads "领取".
        server.db.insert("prizes", "prize_id", obj("member_id" to 1, "activity_id" to 1, "prize_name" to "儿童运动水壶", "time" to 1767225600,
            "sendstutas" to 0, "name" to "", "mobile" to "", "address" to "", "sendtime" to 0))
        // The only address this member has, so the dialog lists a single row.
        server.db.insert("addresses", "address_id", obj("member_id" to 1, "name" to "跑跑妈妈", "mobile" to "13800000001",
            "province_name" to "浙江省", "city_name" to "杭州市", "district_name" to "西湖区", "detail" to "文三路1号", "is_default" to 1))
        val act = launch(MyPrizeiAct::class.java).get()
        val rows = act.findViewById<RecyclerView>(R.id.rl_prizeiList)
        waitFor("prizes") { (rows.adapter?.itemCount ?: 0) == 1 }
        assertEquals("领取", row(rows, 0).findViewById<TextView>(R.id.tv_lingqu).text.toString())
        assertTrue(texts(row(rows, 0)).contains("儿童运动水壶"))

        // For an unclaimed prize this button opens the address dialog rather than the detail.
        row(rows, 0).findViewById<View>(R.id.lingquOK).performClick()
        waitFor("addresses") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rl_dress)?.adapter?.itemCount == 1 }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        waitFor("claimed") { rows.adapter!!.itemCount == 1 && texts(row(rows, 0)).contains("已领取") }
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        // The server stores the address as province, city, district and detail joined with no
        // separator.
        assertEquals("浙江省杭州市西湖区文三路1号", server.rows("prizes").single().get("address").asString)

        // The prize is now claimed, so the same button starts PrizeiDetailsAct.
        row(rows, 0).findViewById<View>(R.id.lingquOK).performClick()
        val open = nextStarted(act)!!
        assertEquals(PrizeiDetailsAct::class.java.name, open.component!!.className)
        // The detail screen is opened with the extras the list put in its intent.
        val detail = launch(PrizeiDetailsAct::class.java, open.bundle).get()
        waitFor("detail") { detail.findViewById<TextView>(R.id.tv_ordName).text.isNotEmpty() }
        assertEquals("儿童运动水壶", detail.findViewById<TextView>(R.id.tv_ordName).text.toString())
        assertEquals("跑跑妈妈|浙江省杭州市西湖区文三路1号", listOf(R.id.tv_name, R.id.tv_address).joinToString("|") { detail.findViewById<TextView>(it).text })
        // The logistics section ll_wuliu stays hidden for this prize.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_wuliu).visibility)
    }

    @Test
    fun anotherMembersPrizeHasNoDetail() {
        signIn("seed-openid-2")
        // The prize belongs to member 1, but a different seeded member signs in. The detail
        // request for order_id "1" is refused, and the server's message is shown as a toast.
        server.db.insert("prizes", "prize_id", obj("member_id" to 1, "activity_id" to 1, "prize_name" to "儿童运动水壶", "time" to 1767225600))
        launch(PrizeiDetailsAct::class.java, android.os.Bundle().apply { putString("order_id", "1") })
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "奖品不存在" }
    }

    @Test
    fun theAddressChoiceListsEachAddressOnceAfterOneIsAdded() {
        signIn("seed-openid-1")
        server.db.insert("prizes", "prize_id", obj("member_id" to 1, "activity_id" to 1, "prize_name" to "儿童运动水壶", "time" to 1767225600,
            "sendstutas" to 0, "name" to "", "mobile" to "", "address" to "", "sendtime" to 0))
        addAddress("跑跑妈妈")
        val act = launch(MyPrizeiAct::class.java).get()
        val rows = act.findViewById<RecyclerView>(R.id.rl_prizeiList)
        waitFor("prizes") { (rows.adapter?.itemCount ?: 0) == 1 }
        row(rows, 0).findViewById<View>(R.id.lingquOK).performClick()
        waitFor("addresses") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rl_dress)?.adapter?.itemCount == 1 }
        val first = ShadowDialog.getLatestDialog()
        // tv_add leads to the add-address screen. The next two steps do directly what that screen
        // does.
        first.findViewById<View>(R.id.tv_add).performClick()

        // what the add-address screen saves and then posts
        addAddress("乐乐爸爸")
        // The "refreshAddress" string posted on the default EventBus makes the prize screen reload
        // its addresses and show a new dialog.
        EventBus.getDefault().post("refreshAddress")
        // The test waits for a dialog other than the first one, with its address list adapter
        // already set.
        waitFor("the choice again") { ShadowDialog.getLatestDialog().let { it !== first && it.findViewById<RecyclerView>(R.id.rl_dress)?.adapter != null } }
        // Two addresses are held, and each must appear only once.
        assertEquals(2, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rl_dress).adapter!!.itemCount)
    }
}
