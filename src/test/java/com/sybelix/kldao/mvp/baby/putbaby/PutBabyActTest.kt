/*
 * Tests the post screen, PutBabyAct, which publishes a timeline record for the baby given under
 * "baby_id". open signs in, seeds a baby and launches the screen, returning both the activity and
 * the baby id. addTile taps the tile whose teamsPic entry is "def" and chooses photo or video in
 * the popup. The tests cover four cases: photos with a date from SelectTimeAct and a location from
 * MyConstant.amapLocation; a recorded video with the location switch off; the toasts for missing
 * text or media, plus a server refusal; and a dismissed video choice leaving the photos to be
 * sent.
 */
package com.sybelix.kldao.mvp.baby.putbaby

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.baby.BabyTest
import com.sybelix.kldao.mvp.baby.selecttime.SelectTimeAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PutBabyActTest : BabyTest() {

    private fun open(): Pair<PutBabyAct, Int> {
        signIn()
        val baby = seedBaby(SharedUtil.get().getString("member_id", "").toInt()).get("baby_id").asInt
        return launch(PutBabyAct::class.java, Bundle().apply { putInt("baby_id", baby) }).get() to baby
    }

    /** Taps the add tile and chooses photo (0) or video (1) in the popup. */
    private fun addTile(act: PutBabyAct, choice: Int) {
        // The "def" entry in teamsPic is the add tile, and its index is also its position in
        // rl_team_pics.
        row(act.findViewById(R.id.rl_team_pics), act.teamsPic.indexOf("def")).findViewById<View>(R.id.rivCoverPic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(if (choice == 0) R.id.tvMan else R.id.tvWoman).performClick()
    }

    @Test
    fun publishesPhotosWithTitleChosenDateAndLocation() {
        val (act, baby) = open()
        // The city comes from MyConstant.amapLocation, so it is set before the switch is turned on
        // and the record is sent.
        MyConstant.amapLocation = AMapLocation().apply { city = "杭州市" }
        act.findViewById<EditText>(R.id.et_huodongGanxiang).setText("第一次走路")
        addTile(act, 0)
        chooseFromAlbum(act, imageFile("a.jpg"), imageFile("b.jpg"))
        // Two chosen photos plus the add tile make three entries.
        assertEquals(3, act.teamsPic.size)
        act.findViewById<View>(R.id.rl_timeSelect).performClick()
        resultOf(act, SelectTimeAct::class.java) { sel ->
            assertEquals(4, rows(sel).adapter!!.itemCount)
            tapRow(sel, 3)
            pickInDialog(2026, 3, 8)
        }
        assertEquals("2026-03-08", act.findViewById<TextView>(R.id.tv_time).text.toString())
        // The location permission is granted before the switch is turned on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        act.findViewById<Switch>(R.id.sc_isdingwei).isChecked = true
        act.findViewById<View>(R.id.tv_shangchuan).performClick()
        waitFor("published") { act.isFinishing }
        val record = server.rows("baby_records").single()
        assertEquals(listOf(baby.toString(), "0", "第一次走路", "杭州市", "2026-03-08"),
            listOf("baby_id", "type_id", "title", "location", "date").map { record.get(it).asString })
        val multi = record.getAsJsonArray("multi").map { it.asString }
        // multi holds the uploaded URLs from teamsHttpPic in the same order. The "def" tile is not
        // sent, so there are two.
        assertEquals(act.teamsHttpPic, multi)
        assertTrue(multi.size == 2 && multi.all { it.startsWith(server.baseUrl + "files/") })
    }

    @Test
    fun publishesARecordedVideoWithoutLocationWhenTheSwitchIsOff() {
        val (act, _) = open()
        // mJCdakaPut stays hidden until a video has been uploaded.
        assertEquals(View.GONE, act.findViewById<View>(R.id.mJCdakaPut).visibility)
        MyConstant.amapLocation = AMapLocation().apply { city = "杭州市" }
        act.findViewById<EditText>(R.id.et_huodongGanxiang).setText("唱歌")
        addTile(act, 1)
        // Camera, audio and storage permissions are granted before tvCamera is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCamera).performClick()
        val camera = waitForStarted(act)
        assertEquals("android.media.action.VIDEO_CAPTURE", camera.action)
        // Writes 4096 bytes at the path the screen gave the camera (vedioPath in the temporary
        // folder), so the returned result finds a file to upload.
        FileManager.getFile(FileManager.getTemporaryFile(), act.vedioPath).writeBytes(ByteArray(4096) { it.toByte() })
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, Intent())
        waitFor("video upload") { act.httpVedioPath.isNotEmpty() }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.mJCdakaPut).visibility)
        act.findViewById<View>(R.id.tv_shangchuan).performClick()
        waitFor("published") { act.isFinishing }
        val record = server.rows("baby_records").single()
        // Type 1, an empty location because the switch is off, and multi holding only the uploaded
        // video URL.
        assertEquals(listOf("1", "唱歌", "", act.httpVedioPath),
            listOf("type_id", "title", "location").map { record.get(it).asString } + record.getAsJsonArray("multi").map { it.asString })
    }

    @Test
    fun asksForTextAndAPhotoOrVideoAndShowsARefusal() {
        val (act, _) = open()
        val send = act.findViewById<View>(R.id.tv_shangchuan)
        // The checks run in order: text first, then media, then the server.
        send.performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        act.findViewById<EditText>(R.id.et_huodongGanxiang).setText("第一次走路")
        send.performClick()
        assertEquals("请上传图片或视频", ShadowToast.getTextOfLatestToast())
        addTile(act, 0)
        chooseFromAlbum(act, imageFile("a.jpg"))
        // Emptying the babies table makes the server refuse. The screen stays open and no record
        // is written.
        server.db.t("babies").clear()
        send.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "宝宝不存在" }
        assertFalse(act.isFinishing)
        assertTrue(server.rows("baby_records").isEmpty())
    }

    @Test
    fun photosGoOutWhenTheVideoChoiceIsLeftWithoutAVideo() {
        val (act, _) = open()
        act.findViewById<EditText>(R.id.et_huodongGanxiang).setText("第一次走路")
        addTile(act, 0)
        chooseFromAlbum(act, imageFile("a.jpg"))
        addTile(act, 1)
        // Dismissing the video dialog without recording leaves a type-0 record built from the
        // photos already chosen.
        ShadowDialog.getLatestDialog().dismiss()
        act.findViewById<View>(R.id.tv_shangchuan).performClick()
        waitFor("published") { act.isFinishing }
        val record = server.rows("baby_records").single()
        assertEquals("0", record.get("type_id").asString)
        assertEquals(act.teamsHttpPic, record.getAsJsonArray("multi").map { it.asString })
    }
}
