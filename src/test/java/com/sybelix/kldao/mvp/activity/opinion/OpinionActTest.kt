/*
 * Tests the feedback form. The type is chosen from a dialog, followed by a phone number and a text
 * with a 150-character limit and a live counter. Pictures come from a popup and the
 * MultiImageSelector result. On send, the pictures are uploaded, the feedback is posted and
 * MainAct is started. One test checks the order in which missing fields are reported and that a
 * third picture removes the add cell. Others check that a signed-out send shows the server's
 * refusal and that the same form then goes through once signed in.
 */
package com.sybelix.kldao.mvp.activity.opinion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.main.MainAct
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OpinionActTest : AppTest() {

    /**
     * Gives the path of an image file made by the shared test helper, so the upload has real bytes
     * to send.
     */
    private fun picture(name: String) = imageFile(name).path

    /** Taps the add cell, picks the album in the popup and returns the paths as the picker would; gives the count the picker was allowed. */
    private fun pick(act: OpinionAct, vararg paths: String): Int {
        // The add cell is always the last entry of teamsPic, so its row index is teamsPic.size -
        // 1.
        row(act.findViewById(R.id.rl_opinion_pics), act.teamsPic.size - 1).findViewById<View>(R.id.rivCoverPic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAlbum).performClick()
        // The picker is started after the popup choice, so the test polls until a start for a
        // result is queued.
        waitFor("picker") { shadowOf(act).peekNextStartedActivityForResult() != null }
        val started = shadowOf(act).nextStartedActivityForResult
        // The same start is also queued as a plain started activity. Taking it here keeps later
        // nextStarted and peek checks pointing at what the send starts.
        shadowOf(act).nextStartedActivity
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, arrayListOf(*paths)))
        // Returns -1 if the extra is missing. With three slots, the first pick is allowed 3, and
        // after one picture the next pick is allowed 2.
        return started.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, -1)
    }

    private fun chooseType(act: OpinionAct, index: Int) {
        act.findViewById<View>(R.id.rl_leiXing).performClick()
        // The type index matches the type_id sent: index 2 shows "建议" and is sent as type_id 2.
        pickInDialog(index)
    }

    @Test
    fun typePhoneTextAndTwoPicturesAreUploadedAndSent() {
        signIn()
        // Without these permissions the album choice would not reach the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val act = launch(OpinionAct::class.java).get()
        chooseType(act, 2)
        assertEquals("建议", act.findViewById<TextView>(R.id.tv_leixing).text.toString())
        act.findViewById<EditText>(R.id.et_phon).setText("13912345678")
        act.findViewById<EditText>(R.id.et_yijianMsg).setText("打卡页面的图片加载很慢")
        // The counter shows the current length over 150. The text here has 11 characters.
        assertEquals("11/150", act.findViewById<TextView>(R.id.tv_textLenth).text.toString())

        assertEquals(3, pick(act, picture("a.jpg")))
        assertEquals(2, pick(act, picture("b.jpg")))
        assertEquals(3, act.teamsPic.size) // two pictures and the add cell

        act.findViewById<View>(R.id.tv_comint_opin).performClick()
        waitFor("main screen") { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(MainAct::class.java.name, nextStarted(act)!!.component!!.className)
        // The feedback just sent is the last row of the feedbacks table.
        val sent = server.rows("feedbacks").last()
        assertEquals("打卡页面的图片加载很慢", sent.get("content").asString)
        assertEquals("13912345678", sent.get("mobile").asString)
        assertEquals(2, sent.get("type_id").asInt)
        val images = sent.getAsJsonArray("images").map { it.asString }
        assertEquals(2, images.size)
        // The images are the server URLs returned by the upload, not local paths.
        assertTrue(images.toString(), images.all { it.startsWith(server.baseUrl + "files/") })
    }

    @Test
    fun eachMissingFieldIsToldBeforeAnythingIsSentAndThirdPictureFillsTheGrid() {
        signIn()
        val act = launch(OpinionAct::class.java).get()
        val send = act.findViewById<View>(R.id.tv_comint_opin)
        send.performClick()
        // Checks run in a fixed order: type, phone format, content, then at least one picture.
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast())
        chooseType(act, 0)
        // The number has ten digits and starts with 2, so it is rejected as a phone number.
        act.findViewById<EditText>(R.id.et_phon).setText("2391234567")
        send.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        act.findViewById<EditText>(R.id.et_phon).setText("13912345678")
        send.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        val text = act.findViewById<EditText>(R.id.et_yijianMsg)
        text.setText("字".repeat(150))
        text.setSelection(150)
        text.append("多") // typed at the end: the 151st character is taken back
        assertEquals(150, text.text.length)
        send.performClick()
        // The text is valid at this point, so only the missing picture is reported.
        assertEquals("请上传至少一张问题图片！", ShadowToast.getTextOfLatestToast())
        // No validation failure starts a screen or stores a row.
        assertNull(shadowOf(act).peekNextStartedActivity())
        assertEquals(0, server.rows("feedbacks").size)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pick(act, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"))
        // Three pictures fill the grid, so the add cell, marked "def", is removed and the size
        // stays at 3.
        assertEquals(3, act.teamsPic.size)
        assertTrue(act.teamsPic.none { it == "def" })
    }

    /** Sends feedback with one picture while signed out and waits for the server's refusal. */
    private fun refusedSend(): OpinionAct {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val act = launch(OpinionAct::class.java).get()
        chooseType(act, 1)
        act.findViewById<EditText>(R.id.et_phon).setText("13912345678")
        act.findViewById<EditText>(R.id.et_yijianMsg).setText("闪退")
        pick(act, picture("a.jpg"))
        act.findViewById<View>(R.id.tv_comint_opin).performClick()
        // No signIn has been done, so the server refuses the send and the form shows its message
        // "请先登录".
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        return act
    }

    @Test
    fun signedOutSendIsRefusedWithTheServersMessage() {
        val act = refusedSend()
        // After a refusal the form stays open, and the picker start was already drained by pick.
        assertNull(shadowOf(act).peekNextStartedActivity())
        assertEquals(0, server.rows("feedbacks").size)
    }

    @Test
    fun aRefusedSendGoesThroughWhenSentAgain() {
        val act = refusedSend()
        // Signing in after the refusal is enough. The form keeps its type, phone, text and picture
        // for the second tap.
        signIn()
        act.findViewById<View>(R.id.tv_comint_opin).performClick()
        waitFor("main screen") { shadowOf(act).peekNextStartedActivity() != null }
        // Exactly one feedback is stored, carrying the one picture picked before the refusal.
        assertEquals(1, server.rows("feedbacks").single().getAsJsonArray("images").size())
    }
}
