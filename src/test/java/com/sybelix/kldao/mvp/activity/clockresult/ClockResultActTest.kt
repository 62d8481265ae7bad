/*
 * Tests the poster screen that follows a check-in. Each test creates a real sign on the server
 * through clockIn, launches the screen with the extras the check-in screen passes, then waits for
 * dakaBit, the rendered poster bitmap. Every edit, whether own quote, template or text colour,
 * redraws the poster into a new bitmap, and the tests detect this by object identity. Saving
 * uploads the poster to the latest sign, but only once storage permission is granted. The last
 * test covers the tab panels, dropping the quote and the quote length limit.
 */
package com.sybelix.kldao.mvp.activity.clockresult

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.putactivity.PutActivityAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ClockResultActTest : AppTest() {

    /** Checks in as ClockAct does and starts the poster screen with the extras ClockAct passes. */
    private fun open(): ClockResultAct {
        // The signed-in member is expected to be member 1, since the poster's count is compared
        // with member 1's signs.
        val token = signIn("seed-openid-1")
        val data = clockIn(token, server.baseUrl + "files/x.jpg")
        return launch(ClockResultAct::class.java, Bundle().apply {
            // dakaPath and vedioType 0 describe a photo check-in, and dakaPath is passed on
            // unchanged to the posting screen.
            putString("data", data); putInt("activity_id", 1); putString("dakTime", "08:30")
            putInt("vedioType", 0); putString("dakaPath", "/sdcard/x.jpg")
        }).get()
    }

    @Test
    fun posterWithOwnQuoteIsSavedToTheSignAndLeadsToPosting() {
        // Granting storage before launch lets the save button upload at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val act = open()
        waitFor("poster") { act.dakaBit != null }
        // The count shown includes the sign that open just created.
        assertEquals(server.rows("signs").count { it.get("member_id").asInt == 1 }.toString(), act.dakaNum)
        // Two quote entries are expected before any edit.
        assertEquals(2, act.textListAdap.itemCount)
        assertEquals("坚持的每一天都算数", act.textMsg)

        val plain = act.dakaBit
        act.findViewById<View>(R.id.ll_textEdit).performClick()
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.et_textMsg).setText("今天跑了三公里")
        popup.findViewById<TextView>(R.id.tvAgree).performClick()
        assertEquals("今天跑了三公里", act.textMsg)
        assertTrue(act.presenter.textList.any { it.mytext == "今天跑了三公里" })
        // The comparison uses !== because a redraw produces a new bitmap object; the bitmap's
        // content is not compared.
        waitFor("poster with the quote") { act.dakaBit !== plain }

        val first = act.dakaBit
        // Tapping the second template's cover sets beijinType to its position, 1, and redraws the
        // poster.
        row(act.findViewById(R.id.rl_tupian), 1).findViewById<View>(R.id.rivCoverPic).performClick()
        waitFor("second template") { act.dakaBit !== first && act.beijinType == 1 }
        val second = act.dakaBit
        act.findViewById<View>(R.id.ll_hong).performClick()
        waitFor("red text") { act.dakaBit !== second }
        // The red swatch is colors[2] and is applied to every text entry, not just the new quote.
        assertTrue(act.presenter.textList.all { it.textColor == act.colors[2] })

        act.findViewById<TextView>(R.id.tv_baocun).performClick()
        // The poster field appears on the newest sign, which is the one created in open.
        waitFor("poster upload") { server.rows("signs").last().has("poster") }

        act.findViewById<TextView>(R.id.tv_putActivi).performClick()
        val next = nextStarted(act)!!
        assertEquals(PutActivityAct::class.java.name, next.component!!.className)
        assertEquals(1, next.bundle.getInt("activity_id"))
        // activity_id and dakaPath come from the launch extras, not from the server.
        assertEquals("/sdcard/x.jpg", next.bundle.getString("dakaPath"))
    }

    @Test
    fun aPosterSavedBeforeStorageIsAllowedIsUploadedOnceItIs() {
        val act = open()
        waitFor("poster") { act.dakaBit != null }
        act.findViewById<TextView>(R.id.tv_baocun).performClick()
        // Without the grant, save requests permission and waits; the upload happens only after the
        // result arrives.
        waitFor("storage asked for") { shadowOf(act).lastRequestedPermission != null }
        val asked = shadowOf(act).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Robolectric records the request but does not answer it, so the test grants the
        // permissions and delivers the result itself with the same request code.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor("poster upload") { server.rows("signs").last().has("poster") }
    }

    @Test
    fun quoteCanBeDroppedAndAnEmptyOwnQuoteChangesNothing() {
        val act = open()
        // The background tab shows first; the text tab swaps in the panels that hold the quote and colour tools.
        val panels = listOf(R.id.rl_tupian, R.id.ll_beijingZJ, R.id.ll_textAll, R.id.ll_text).map { act.findViewById<View>(it) }
        // The background tab is selected first, so its two panels are visible and the text panels
        // are hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), panels.map { it.visibility })
        // Checks that the quote edit and red colour buttons sit inside the two text panels, so the
        // tab switch is what reveals them.
        assertTrue(panels[2].findViewById<View>(R.id.ll_textEdit) != null && panels[3].findViewById<View>(R.id.ll_hong) != null)
        act.findViewById<ViewGroup>(R.id.tabTopClock).getChildAt(1).performClick()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), panels.map { it.visibility })
        waitFor("poster") { act.dakaBit != null }
        val withQuote = act.presenter.textList.size
        act.findViewById<View>(R.id.ll_textEdit).performClick()
        // Confirming with the field left empty keeps the default quote.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAgree).performClick()
        assertEquals("坚持的每一天都算数", act.textMsg)
        act.findViewById<View>(R.id.ll_textNo).performClick()
        assertEquals("", act.textMsg)
        // Dropping the quote removes one entry from textList and empties textMsg.
        assertEquals(withQuote - 1, act.presenter.textList.size)
        act.findViewById<View>(R.id.ll_textEdit).performClick()
        val edit = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_textMsg)
        // These twenty characters fill the field to its limit.
        edit.setText("一二三四五六七八九十一二三四五六七八九十")
        edit.setSelection(20)
        edit.text.append("多")
        // The appended character is rejected, so the length stays at 20.
        assertEquals(20, edit.length())
    }
}
