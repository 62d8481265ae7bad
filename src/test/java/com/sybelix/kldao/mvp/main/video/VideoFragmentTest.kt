/*
 * Drives the baby tab of MainAct against the server object: baby adds a babies row, openBabies
 * opens the tab and keeps its list, and names reads each row's name. Tests check the record line
 * per baby and the screens started by a tap, by the add button and by the long-press dialog. They
 * also check deletion on the server, the reload on the refreshVideo EventBus event, and the
 * signed-out toast.
 */
package com.sybelix.kldao.mvp.main.video

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.mvp.baby.addbaby.AddBabyAct
import com.sybelix.kldao.mvp.baby.babytime.BabyTimeAct
import com.sybelix.kldao.mvp.baby.editbaby.EditBabyAct
import com.sybelix.kldao.mvp.main.MainAct
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj

class VideoFragmentTest : AppTest() {

    private lateinit var main: MainAct
    private lateinit var list: RecyclerView

    /**
     * Every row is owned by member 4 and has the same birthday.
     */
    private fun baby(name: String) = server.db.insert("babies", "baby_id", obj("member_id" to 4, "name" to name, "avatar" to "", "birthday" to "2022-05-01"))

    private fun openBabies(signedIn: Boolean = true) {
        if (signedIn) signIn()
        main = launch(MainAct::class.java).get()
        main.findViewById<View>(R.id.ll_video).performClick()
        main.supportFragmentManager.executePendingTransactions()
        list = main.findViewById(R.id.rcvVideo)
    }

    /**
     * Reads tv_bibyName from every row, in adapter order.
     */
    private fun names() = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tv_bibyName).text.toString() }

    @Test
    fun babiesAreListedWithTheirRecordsAndOpenTheirTimeline() {
        val first = baby("小明")
        baby("小红")
        // Only the first baby gets a record, so its row counts 1, while the second, with none,
        // shows a fixed message instead of a count.
        server.db.insert("baby_records", "record_id", obj("baby_id" to first.get("baby_id").asInt, "title" to "第一次走路", "date" to "2026-01-01"))
        openBabies()
        waitFor("babies") { names() == listOf("小明", "小红") }
        assertEquals("共1条记录", row(list, 0).findViewById<TextView>(R.id.tv_bibyNum).text.toString())
        assertEquals("宝宝出生第一天，从此与快乐岛相伴！", row(list, 1).findViewById<TextView>(R.id.tv_bibyNum).text.toString())
        row(list, 0).findViewById<View>(R.id.rl_bibyBut).performClick()
        val next = nextStarted(main)!!
        assertEquals(BabyTimeAct::class.java.name, next.component!!.className)
        // The timeline gets the tapped baby's id under baby_id.
        assertEquals(first.get("baby_id").asInt, next.bundle.getInt("baby_id"))
        main.findViewById<View>(R.id.ll_addBiby).performClick()
        assertEquals(AddBabyAct::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun longPressDeletesTheBabyOrOpensItsEditor() {
        baby("小明")
        baby("小红")
        openBabies()
        waitFor("babies") { list.adapter!!.itemCount == 2 }
        // A long press opens a dialog. Its ll_delete removes the baby from both the server and the
        // list. Its ll_edit opens EditBabyAct with the remaining baby, serialized as MyBiby, under
        // the key baby.
        row(list, 0).findViewById<View>(R.id.rl_bibyBut).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete).performClick()
        waitFor("deleted") { names() == listOf("小红") }
        assertEquals(listOf("小红"), server.rows("babies").map { it.get("name").asString })
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        row(list, 0).findViewById<View>(R.id.rl_bibyBut).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_edit).performClick()
        val next = nextStarted(main)!!
        assertEquals(EditBabyAct::class.java.name, next.component!!.className)
        assertEquals("小红", (next.bundle.getSerializable("baby") as MyBiby).name)
    }

    @Test
    fun refreshVideoEventReloadsTheList() {
        baby("小明")
        openBabies()
        waitFor("babies") { list.adapter!!.itemCount == 1 }
        baby("小红")
        // The plain string event refreshVideo on the default bus makes the tab fetch again and
        // show the baby added after it opened.
        EventBus.getDefault().post("refreshVideo")
        waitFor("reloaded") { names() == listOf("小明", "小红") }
    }

    @Test
    fun signedOutTheRefusalIsShownOverAnEmptyList() {
        // Signed out, the list stays empty and the sign-in toast shows.
        openBabies(signedIn = false)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertEquals(0, list.adapter!!.itemCount)
    }
}
