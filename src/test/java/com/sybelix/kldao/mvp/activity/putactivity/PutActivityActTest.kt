/*
 * Tests publishing a moment. A moment has required text of at most 150 characters and at least one
 * media item. The media can be pictures from the camera and album, or a check-in video passed in
 * the extras. The city name is filled from MyConstant.amapLocation only when the location switch
 * is on. Publishing finishes the screen, and the tests then read the stored moment row from the
 * server.
 */
package com.sybelix.kldao.mvp.activity.putactivity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.json.JSONObject
import com.sybelix.kldao.utils.app.MyConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PutActivityActTest : AppTest() {

    /**
     * Signs in the seeded member and opens the screen. The extras default to activity_id 1.
     */
    private fun open(extras: Bundle.() -> Unit = { putInt("activity_id", 1) }): PutActivityAct {
        signIn("seed-openid-1")
        return launch(PutActivityAct::class.java, Bundle().apply(extras)).get()
    }

    @Test
    fun photosFromCameraAndAlbumArePublishedWithTheCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The city is read from this shared location value when the location switch is on.
        MyConstant.amapLocation = AMapLocation().apply { city = "杭州市" }
        val put = open()
        put.findViewById<EditText>(R.id.et_huodongGanxiang).setText("周末亲子跑")
        // teamPicImgName names the camera's output file, and photoFile creates it. result then
        // handles the camera's return as the screen would.
        put.teamPicImgName = "/cam.jpg"
        photoFile("cam.jpg")
        put.result(MyConstant.RESULT_CAMERA_IMAGE)
        pickFromAlbum(put, "album.jpg")
        // Two pictures plus the add cell.
        assertEquals(3, put.picsSting.itemCount)
        // The check-in player stays hidden for a picture post.
        assertEquals(View.GONE, put.findViewById<View>(R.id.mJCdakaPut).visibility)
        put.findViewById<CompoundButton>(R.id.sc_isdingwei).isChecked = true
        put.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        // The screen finishes itself once the publish succeeds.
        waitFor("publish") { put.isFinishing }
        val moment = server.rows("moments").last()
        assertEquals("周末亲子跑", moment.get("content").asString)
        assertEquals(2, moment.getAsJsonArray("multi").size())
        assertEquals(1, moment.get("activity_id").asInt)
        assertEquals("杭州市", moment.get("city_name").asString)
        // The new moment also appears on page 1 of the public moment list.
        assertTrue(post("api/moment/v1/all", JSONObject().put("page", 1)).contains("周末亲子跑"))
    }

    @Test
    fun checkInVideoIsPublishedAsItIs() {
        // vedioType 1 with a dakaPath makes this a video post, so the player is shown.
        val put = open { putInt("activity_id", 1); putInt("vedioType", 1); putString("dakaPath", server.baseUrl + "files/clip.mp4") }
        assertEquals(View.VISIBLE, put.findViewById<View>(R.id.mJCdakaPut).visibility)
        put.findViewById<EditText>(R.id.et_huodongGanxiang).setText("打卡视频")
        put.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        waitFor("publish") { put.isFinishing }
        val moment = server.rows("moments").last()
        assertEquals(1, moment.get("type_id").asInt)
        // The video URL is stored unchanged, and the post has type_id 1.
        assertEquals(server.baseUrl + "files/clip.mp4", moment.getAsJsonArray("multi")[0].asString)
        // The location switch is left off, so the city is stored as an empty string.
        assertEquals("", moment.get("city_name").asString)
    }

    @Test
    fun textIsRequiredAndKeptTo150Characters() {
        val put = open()
        // The count before any attempt, to show that the failed attempts below add no row.
        val moments = server.rows("moments").size
        put.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        assertEquals("请输入感想", ShadowToast.getTextOfLatestToast())
        val text = put.findViewById<EditText>(R.id.et_huodongGanxiang)
        text.setText("字".repeat(150))
        text.setSelection(150)
        // Appending at the end, at the limit, is taken back, so the length and the counter stay at
        // 150.
        text.text.append("多")
        assertEquals(150, text.length())
        assertEquals("150/150", put.findViewById<TextView>(R.id.tv_textNum).text.toString())
        put.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        // Once the text is present, the missing media is the next thing reported.
        assertEquals("请上传动态", ShadowToast.getTextOfLatestToast())
        assertEquals(moments, server.rows("moments").size)
    }

    @Test
    fun photosArePublishedAfterTheVideoChoiceIsCancelled() {
        val put = open()
        put.findViewById<EditText>(R.id.et_huodongGanxiang).setText("周末亲子跑")
        pickFromAlbum(put, "album.jpg")
        // Taps the add cell again, after one album picture, to bring up the media popup.
        row(put.findViewById(R.id.rl_team_pics), put.teamsPic.size - 1).findViewById<View>(R.id.rivCoverPic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvWoman).performClick() // 视频
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        put.findViewById<TextView>(R.id.tv_shangchuan).performClick()
        waitFor("publish") { put.isFinishing }
        val moment = server.rows("moments").last()
        // After cancelling the video choice, the album picture is published as a picture post:
        // type_id 0 with one item.
        assertEquals(0, moment.get("type_id").asInt)
        assertEquals(1, moment.getAsJsonArray("multi").size())
    }
}
