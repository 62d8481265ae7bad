/*
 * Tests the baby timeline screen against the test server. Rows are put straight into the server's
 * "baby_records" table, then BabyTimeAct is launched with a "baby_id" extra, and the test checks
 * its list, header and click targets. The first test covers paging (twelve records load as ten,
 * then two more) and deleting a row through its dialog. The second checks the intents started by
 * the post button, the header and a photo tile, and the reload after an EventBus "refreshPic"
 * post. The last two share openAnotherMembersBaby and check what the screen does after the server
 * refuses.
 */
package com.sybelix.kldao.mvp.baby.babytime

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.mvp.activity.photo.PhotoAct
import com.sybelix.kldao.mvp.baby.BabyTest
import com.sybelix.kldao.mvp.baby.editbaby.EditBabyAct
import com.sybelix.kldao.mvp.baby.putbaby.PutBabyAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.obj
import java.time.Duration

class BabyTimeActTest : BabyTest() {

    /**
     * Inserts one record. The day number fills both the title and a zero-padded March date, so day
     * 3 gives "2026-03-03", and it also names the default single photo. The type is 0 unless
     * given; the day-12 call pairs type 1 with a .mp4 URL.
     */
    private fun record(babyId: Int, member: Int, day: Int, type: Int = 0, multi: List<String> = listOf("${server.baseUrl}files/p$day.jpg")) =
        server.db.insert("baby_records", "record_id", obj("baby_id" to babyId, "member_id" to member, "type_id" to type,
            "title" to "第${day}天", "multi" to multi, "location" to "杭州市", "date" to "2026-03-%02d".format(day), "tag" to emptyList<String>()))

    /**
     * Waits until the first page is in babyTimeListItem, so the assertions that follow do not race
     * the network load.
     */
    private fun open(babyId: Int): BabyTimeAct {
        val act = launch(BabyTimeAct::class.java, Bundle().apply { putInt("baby_id", babyId) }).get()
        waitFor("first page") { act.babyTimeListItem.isNotEmpty() }
        return act
    }

    /**
     * Resolves a position in the timeline's RecyclerView, rl_sgbList, through the base class's row
     * helper.
     */
    private fun row(act: BabyTimeAct, position: Int) = row(act.findViewById<RecyclerView>(R.id.rl_sgbList), position)

    @Test
    fun showsTheTimelineAPageAtATimeAndDeletesARecord() {
        signIn("seed-openid-1")
        val me = SharedUtil.get().getString("member_id", "").toInt()
        val baby = seedBaby(me, "name" to "豆豆").get("baby_id").asInt
        // Eleven photo records plus the type-1 record make twelve, more than the first page of
        // ten, so the second page has two rows to load.
        for (day in 1..11) record(baby, me, day)
        record(baby, me, 12, type = 1, multi = listOf("${server.baseUrl}files/v.mp4"))
        val act = open(baby)
        assertEquals("豆豆", act.findViewById<TextView>(R.id.user_inforName).text.toString())
        assertEquals(10, act.babyTimeListItem.size)
        // Row 0 is day 12, the latest date, so the list is newest first. The third text joins a
        // relation label and the record's location with a comma.
        assertTrue(texts(row(act, 0)).containsAll(listOf("第12天", "2026-03-12", "跑跑妈妈,杭州市")))
        // The type-1 record shows its mJC view, while row 1 (a photo record, day 11) shows its
        // rl_dynamic_pic grid.
        assertEquals(View.VISIBLE, row(act, 0).findViewById<View>(R.id.mJC).visibility)
        assertEquals(View.VISIBLE, row(act, 1).findViewById<View>(R.id.rl_dynamic_pic).visibility)

        pullUp(act.findViewById(R.id.refreshLayout))
        // 10 + 2 = 12 once the second page is appended; its last item is day 1, the oldest.
        waitFor("second page") { act.babyTimeListItem.size == 12 }
        assertEquals("第1天", act.babyTimeListItem.last().title)

        // iv_view on row 1, the day-11 record, opens a dialog; ll_delete in it removes that
        // record.
        row(act, 1).findViewById<View>(R.id.iv_view).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete).performClick()
        // After a delete the list reloads from the first page, so the size falls to 10 rather than
        // 11, and day 10 moves up to position 1.
        waitFor("reload after delete") { act.babyTimeListItem.size == 10 && act.babyTimeListItem[1].title == "第10天" }
        assertEquals(11, server.rows("baby_records").size)
        assertFalse(server.rows("baby_records").any { it.get("title").asString == "第11天" })
    }

    @Test
    fun opensThePostTheEditorAndThePhotosAndReloadsAfterAPost() {
        signIn()
        val me = SharedUtil.get().getString("member_id", "").toInt()
        val baby = seedBaby(me, "name" to "豆豆", "sex" to "女", "blood_type" to "A", "relation" to "爸爸").get("baby_id").asInt
        // Three photos in a fixed order, a, b, c, for the photo-viewer check below.
        record(baby, me, 1, multi = listOf("${server.baseUrl}files/a.jpg", "${server.baseUrl}files/b.jpg", "${server.baseUrl}files/c.jpg"))
        val act = open(baby)

        act.findViewById<View>(R.id.tv_startUp).performClick()
        val put = nextStarted(act)!!
        assertEquals(PutBabyAct::class.java.name, put.component!!.className)
        assertEquals(baby, put.bundle.getInt("baby_id"))

        // The header starts EditBabyAct with the baby sent as a MyBiby under "baby"; the birthday
        // is not among the fields seeded here.
        act.findViewById<View>(R.id.view1).performClick()
        val edit = nextStarted(act)!!
        assertEquals(EditBabyAct::class.java.name, edit.component!!.className)
        val sent = edit.bundle.getSerializable("baby") as MyBiby
        assertEquals(listOf(baby.toString(), "豆豆", "女", "A", "爸爸", "2020-06-01"),
            listOf(sent.baby_id.toString(), sent.name, sent.sex, sent.blood_type, sent.relation, sent.birthday))

        // Taps tile 1, photo b, in row 0's inner grid. PhotoAct gets the tapped photo first, then
        // the others in their stored order: b, a, c.
        row(row(act, 0).findViewById(R.id.rl_dynamic_pic), 1).findViewById<View>(R.id.rivCoverPic).performClick()
        val photo = nextStarted(act)!!
        assertEquals(PhotoAct::class.java.name, photo.component!!.className)
        assertEquals(listOf("b", "a", "c").map { "${server.baseUrl}files/$it.jpg" }, photo.bundle.getStringArrayList("path"))

        // This record is added on the server only; the list shows it after the "refreshPic" event
        // reloads it, growing from 1 to 2 with day 2 first.
        record(baby, me, 2)
        EventBus.getDefault().post("refreshPic")
        waitFor("reload") { act.babyTimeListItem.size == 2 }
        assertEquals("第2天", act.babyTimeListItem[0].title)
    }

    /** Opens another member's baby, which the server refuses. */
    private fun openAnotherMembersBaby(): BabyTimeAct {
        signIn()
        // The baby belongs to member 1, not to the stored member_id the other tests seed with.
        val other = seedBaby(1).get("baby_id").asInt
        val act = launch(BabyTimeAct::class.java, Bundle().apply { putInt("baby_id", other) }).get()
        // Waits on the toast, not the list, since a refused load does not fill babyTimeListItem.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "宝宝不存在" }
        return act
    }

    @Test
    fun anotherMembersBabyShowsTheRefusalAndAnEmptyTimeline() {
        val act = openAnotherMembersBaby()
        // Runs the main looper for 100 ms so late callbacks have run before the list is checked
        // for emptiness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(act.babyTimeListItem.isEmpty())
    }

    @Test
    fun theHeaderOpensNothingWhileNoBabyHasArrived() {
        val act = openAnotherMembersBaby()
        // With no baby data loaded, the header tap starts no activity, so nextStarted returns
        // null.
        act.findViewById<View>(R.id.view1).performClick()
        assertEquals(null, nextStarted(act))
    }
}
