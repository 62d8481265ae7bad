/*
 * Tests the check-in screen, from choosing content to opening the poster screen. The camera round
 * trip is simulated: the test writes the file the screen expects at its own temporary path, feeds
 * the activity result, and waits for the upload to set the http path. Pressing upload then writes
 * one row to signs and starts ClockResultAct, whose extras the tests compare with that row. A
 * video longer than 15 seconds is refused. The refusal also drops any earlier accepted video, so a
 * check-in afterwards reports that nothing is chosen.
 */
package com.sybelix.kldao.mvp.activity.clock

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.clockresult.ClockResultAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

class ClockActTest : AppTest() {

    private fun open(): ClockAct {
        signIn("seed-openid-1")
        // Activity 1 is the activity the sign row is expected to carry.
        return launch(ClockAct::class.java, Bundle().apply { putInt("activity_id", 1) }).get()
    }

    /** Taps the content area and picks photo (tvMan) or video (tvWoman) in the sheet. */
    private fun ClockAct.choose(id: Int) {
        findViewById<View>(R.id.rl_view1).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
    }

    /**
     * Presses upload, requires the next started activity to be the poster screen, and returns its
     * intent so the extras can be checked.
     */
    private fun ClockAct.checkIn(): Intent {
        findViewById<TextView>(R.id.tv_shangchuan).performClick()
        val next = waitForStarted(this)
        assertEquals(ClockResultAct::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun photoCheckInStoresTheSignAndOpensThePoster() {
        val clock = open()
        clock.choose(R.id.tvMan)
        // The screen's temporaryImgName starts with a slash, which is stripped so photoFile
        // receives a relative name.
        photoFile(clock.temporaryImgName.removePrefix("/"))
        clock.result(MyConstant.RESULT_CAMERA_IMAGE)
        // httpImgPath stays empty until the upload response arrives, so waiting on it keeps the
        // checks below after the upload.
        waitFor("upload") { clock.httpImgPath.isNotEmpty() }
        // Once a photo is uploaded, the preview image is shown and the mJCdaka placeholder is
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.iv_httpImag, R.id.mJCdaka).map { clock.findViewById<View>(it).visibility })
        clock.findViewById<TextView>(R.id.tv_DKtime).performClick()
        // The duration dialog holds a single NumberPicker.
        assertEquals(1, viewsOf(ShadowDialog.getLatestDialog().window!!.decorView, NumberPicker::class.java).size)
        // Picking index 3 is expected to show 40分钟 and to store time 40 in the sign.
        pickInDialog(3)
        assertEquals("40分钟", clock.findViewById<TextView>(R.id.tv_DKtime).text.toString())
        val extras = clock.checkIn().bundle
        val sign = server.rows("signs").single()
        assertEquals(clock.httpImgPath, sign.get("url").asString)
        // A photo sign has type_id 0; the video test expects 1.
        assertEquals(listOf(1, 40, 0), listOf(sign.get("activity_id").asInt, sign.get("time").asInt, sign.get("type_id").asInt))
        assertEquals(sign.get("sign_id").asString, JSONObject(extras.getString("data")!!).getString("sign_id"))
        // For a photo, dakaPath carries the local image path, whereas the video test expects the
        // uploaded URL here.
        assertEquals(clock.imagePathSlin, extras.getString("dakaPath"))
    }

    @Test
    fun recordedVideoIsCompressedUploadedAndCheckedIn() {
        val clock = open()
        clock.choose(R.id.tvWoman)
        // The bytes go to vedioPath inside the temporary folder, which is the file the screen
        // reads after recording; with no duration metadata added, this file is accepted.
        FileManager.getFile(FileManager.getTemporaryFile(), clock.vedioPath).writeBytes(ByteArray(2048) { it.toByte() })
        clock.result(MyConstant.RESULT_CAMERA_vedio, data = Intent())
        waitFor("video upload") { clock.httpVedioPath.isNotEmpty() }
        val extras = clock.checkIn().bundle
        val sign = server.rows("signs").single()
        // The picker was never touched, so time holds the default of 30.
        assertEquals(listOf(1, 30), listOf(sign.get("type_id").asInt, sign.get("time").asInt))
        assertEquals(clock.httpVedioPath, extras.getString("dakaPath"))
        // vedioType is 1 for a video, while ClockResultActTest launches its screen with 0 for a
        // photo.
        assertEquals(1, extras.getInt("vedioType"))
    }

    /** Shoots a 20-second video, which the screen refuses. */
    private fun refuseLongVideo(clock: ClockAct) {
        clock.choose(R.id.tvWoman)
        val file = FileManager.getFile(FileManager.getTemporaryFile(), clock.vedioPath).apply { writeBytes(ByteArray(16)) }
        // The shadow retriever reports 20000 ms for this file, so its 16 bytes are never decoded.
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000")
        clock.result(MyConstant.RESULT_CAMERA_vedio, data = Intent())
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "视频时长超过15秒" }
    }

    @Test
    fun nothingPickedOrAVideoOver15SecondsIsRefused() {
        val clock = open()
        // Pressing upload with nothing chosen is refused with a toast and starts nothing.
        clock.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        assertEquals("请选择打卡内容", ShadowToast.getTextOfLatestToast())
        refuseLongVideo(clock)
        clock.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        // The refused video is not kept as the chosen content, so the toast is the same as before
        // anything was picked.
        assertEquals("请选择打卡内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.rows("signs").isEmpty())
    }

    @Test
    fun aRefusedNewVideoDoesNotSendTheEarlierOne() {
        val clock = open()
        clock.choose(R.id.tvWoman)
        FileManager.getFile(FileManager.getTemporaryFile(), clock.vedioPath).writeBytes(ByteArray(2048) { it.toByte() })
        clock.result(MyConstant.RESULT_CAMERA_vedio, data = Intent())
        waitFor("video upload") { clock.httpVedioPath.isNotEmpty() }
        // The earlier video was already uploaded, yet after this refusal upload reports nothing
        // chosen and writes no sign, so the earlier path is not reused.
        refuseLongVideo(clock)
        clock.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        assertEquals("请选择打卡内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.rows("signs").isEmpty())
    }
}
