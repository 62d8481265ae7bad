/*
 * Checks the update button of AboutAct. With an app_versions row newer than the installed V 1.0,
 * it must open an AlertDialog titled with the new version and showing that row's content. With no
 * such row, only the up-to-date toast appears.
 */
package com.sybelix.kldao.mvp.mine.about

import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.obj

class AboutActTest : AppTest() {

    @Test
    fun aNewerVersionOpensTheUpdateDialog() {
        // Version 1.1 is above the 1.0 that tvVersion shows; the content and downloadPath fields
        // go with it.
        server.db.t("app_versions").add(obj("version" to "1.1", "type" to "1", "ifForce" to "1", "content" to "修复了一些问题",
            "downloadPath" to server.baseUrl + "files/kldao-1.1.apk"))
        val act = launch(AboutAct::class.java).get()
        assertEquals("V 1.0", act.findViewById<TextView>(R.id.tvVersion).text.toString())
        act.findViewById<TextView>(R.id.tvUpdate).performClick()
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("1.1", dialog.title.toString())
        assertEquals("修复了一些问题", dialog.message.toString())
    }

    @Test
    fun theInstalledVersionIsUpToDate() {
        val act = launch(AboutAct::class.java).get()
        act.findViewById<TextView>(R.id.tvUpdate).performClick()
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "已经是最新版本啦~~~" }
        // No dialog at all is expected when the server has no newer row.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
