/*
 * Tests the team settings screen, which loads team 1 into its form and saves edits back to the
 * server. A submit needs a logo, a group QR code, a leader QR code and photos. When it succeeds,
 * the team takes the new name, detail, region ids and uploaded image names, the toast reports
 * success, and the screen finishes with result 88. Missing images stop the submit on the screen
 * itself. A duplicate name is refused by the server and can be changed in place. Dismissing the
 * image chooser keeps the saved image.
 */
package com.sybelix.kldao.mvp.activity.teamseting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TeamSetingHeadActTest : AppTest() {

    private fun open(): TeamSetingHeadAct {
        val act = launch(TeamSetingHeadAct::class.java, Bundle().apply { putInt("team_id", 1) }).get()
        // Waits until the loaded name appears, so later checks read the filled form rather than
        // the empty layout.
        waitFor("prefill") { act.findViewById<EditText>(R.id.et_teamName).text.toString() == "西湖跑团" }
        return act
    }

    /**
     * Fetches team 1's server row anew on each call, so checks made after a save see the stored
     * values.
     */
    private fun team() = server.rows("teams").first { it.get("team_id").asInt == 1 }

    @Test
    fun leaderEditsNameImagesPhotosRegionAndDetails() {
        signIn("seed-openid-1")
        val act = open()
        assertEquals("浙江省", act.text(R.id.tv_ctProvince))
        assertEquals("杭州市", act.text(R.id.tx_ctCity))
        assertEquals("西湖区", act.text(R.id.tx_ctCounty))
        assertEquals("每周六早上西湖边跑步", act.text(R.id.ed_introduction))

        val photos = act.findViewById<RecyclerView>(R.id.rl_team_pics)
        // Row 0 of the photo list is the add button; after two photos are picked, the list holds 3
        // rows.
        row(photos, 0).findViewById<View>(R.id.rivCoverPic).performClick()
        pickFromAlbum(act, "p1.png", "p2.png")
        assertEquals(3, photos.adapter!!.itemCount)
        // Each image row is labelled with what it uploads (logo, group QR code, leader QR code).
        assertEquals(listOf("团队图片", "团队二维码", "团长二维码"),
            listOf(R.id.rl_headPic, R.id.rl_teamPic, R.id.rl_teamUserPic).map { texts(act.findViewById(it)).first() })
        // Images picked after the photos: the photos still upload as photos on submit.
        pickImage(act, R.id.rl_headPic, "logo.png") { act.teamImgName }
        pickImage(act, R.id.rl_teamPic, "group.png") { act.teamCodeImgName }
        pickImage(act, R.id.rl_teamUserPic, "leader.png") { act.teamUserImgName }

        act.findViewById<View>(R.id.rl_ctCity).performClick()
        // Cities come from the server for the current province; there are 2, and index 1 is
        // picked.
        waitFor("cities") { act.presenter.city.size == 2 }
        pickInDialog(1)
        assertEquals("宁波市", act.text(R.id.tx_ctCity))
        act.findViewById<View>(R.id.rl_ctCounty).performClick()
        // Changing the city loads its districts; only one is returned, and it is picked.
        waitFor("districts") { act.presenter.county.size == 1 }
        pickInDialog(0)
        assertEquals("鄞州区", act.text(R.id.tx_ctCounty))
        act.findViewById<EditText>(R.id.et_teamName).setText("西湖亲子跑团")
        act.findViewById<EditText>(R.id.ed_introduction).setText("每周日早上跑步")

        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("saved") { act.isFinishing }
        assertEquals(88, shadowOf(act).resultCode)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val t = team()
        assertEquals("西湖亲子跑团", t.get("team_name").asString)
        assertEquals("每周日早上跑步", t.get("detail").asString)
        // The kept province and the picked city and district are stored as ids 1, 2 and 3.
        assertEquals(listOf("1", "2", "3"), listOf("province_id", "city_id", "district_id").map { t.get(it).asString })
        assertEquals(act.teamImgName, t.get("logo").asString)
        assertEquals(act.teamUserImgName, t.get("monitor_qrcode").asString)
        val urls = t.getAsJsonArray("photos").map { it.asString }
        // Only the two picked photos are saved, each as an uploaded file URL; the add button is
        // not saved.
        assertEquals(2, urls.size)
        assertTrue(urls.all { it.startsWith(server.baseUrl + "files/") })
    }

    @Test
    fun missingImagesAndARefusedNameCanBeMended() {
        signIn("seed-openid-1")
        val noImages = open()
        noImages.findViewById<View>(R.id.tv_comint).performClick()
        // The missing-image check runs on the screen before anything is sent, so the toast is
        // already there with no wait.
        assertEquals("请选择团队图片", ShadowToast.getTextOfLatestToast())

        // Gives the team saved images and one photo, so the form can be submitted without picking
        // anything new.
        server.db.find("teams", "team_id", 1)!!.apply {
            for (k in listOf("logo", "group_qrcode", "monitor_qrcode")) addProperty(k, "http://img.example/$k.png")
            add("photos", JsonArray().apply { add(JsonPrimitive("http://img.example/p.png")) })
        }
        val act = open()
        assertEquals("a saved photo and the add button", 2, act.findViewById<RecyclerView>(R.id.rl_team_pics).adapter!!.itemCount)
        // This is seeded team 2's name, so the server refuses it as a duplicate.
        act.findViewById<EditText>(R.id.et_teamName).setText("南京读书会")
        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "团队名称已存在" }
        // A new name on the same screen then saves, which shows the refusal left the form usable.
        act.findViewById<EditText>(R.id.et_teamName).setText("西湖读书跑团")
        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("saved") { act.isFinishing }
        assertEquals("西湖读书跑团", team().get("team_name").asString)
        // The saved photo URL is stored back exactly as it was loaded.
        assertEquals(listOf("http://img.example/p.png"), team().getAsJsonArray("photos").map { it.asString })
    }

    @Test
    fun aClosedPhotoChooserKeepsTheSavedImage() {
        signIn("seed-openid-1")
        server.db.find("teams", "team_id", 1)!!.apply {
            for (k in listOf("logo", "group_qrcode", "monitor_qrcode")) addProperty(k, "http://img.example/$k.png")
            add("photos", JsonArray().apply { add(JsonPrimitive("http://img.example/p.png")) })
        }
        val act = open()
        act.findViewById<View>(R.id.rl_headPic).performClick()
        // Closing the chooser without a pick must leave the loaded logo URL in place for the
        // submit.
        ShadowDialog.getLatestDialog().dismiss()
        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("saved") { act.isFinishing }
        assertEquals("http://img.example/logo.png", team().get("logo").asString)
    }
}
