/*
 * Walks through ApplicationHeadAct, where a signed-in member accepts the agreement and fills a
 * form to create a team for activity 1. agree ticks the agreement and continues, which reveals the
 * form. region opens a picker, waits for the presenter's list for that level, then chooses an
 * entry. The tests check the refusals for a missing agreement, a city picked before a province and
 * missing images, the retry after a team name already in use, and the team and team-member rows
 * the server stores.
 */
package com.sybelix.kldao.mvp.activity.application

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ApplicationHeadActTest : AppTest() {

    private fun open(): ApplicationHeadAct =
        launch(ApplicationHeadAct::class.java, Bundle().apply { putInt("activity_id", 1) }).get()

    private fun agree(act: ApplicationHeadAct) {
        act.findViewById<View>(R.id.myradiobutton).performClick()
        act.findViewById<View>(R.id.tv_butGo).performClick()
    }

    /** Opens a region picker, waits for its list and picks the entry at [index]. */
    private fun region(act: ApplicationHeadAct, row: Int, loaded: () -> Boolean, index: Int) {
        act.findViewById<View>(row).performClick()
        waitFor("region list") { loaded() }
        // Idles the main looper for a second after the list arrives, so pending main-looper work
        // has run before pickInDialog acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        pickInDialog(index)
    }

    @Test
    fun applyingCreatesTheTeamWithItsImagesAndRegion() {
        val me = signIn()
        // The member id is found through the token signIn returned; it is compared with the new
        // team's monitor_id.
        val meId = server.rows("members").first { it.get("token").asString == me }.get("member_id").asInt
        val act = open()
        agree(act)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.scroll_team).visibility)
        assertEquals("创建团队", act.text(R.id.tvTitle))

        region(act, R.id.rl_ctProvince, { act.presenter.province.size == 2 }, 0)
        region(act, R.id.rl_ctCity, { act.presenter.city.size == 2 }, 0)
        // Each level lists two entries. County index 1 is district 2, so the stored ids read 1, 1
        // and 2.
        region(act, R.id.rl_ctCounty, { act.presenter.county.size == 2 }, 1)
        assertEquals(listOf("浙江省", "杭州市", "上城区"), listOf(R.id.tv_ctProvince, R.id.tx_ctCity, R.id.tx_ctCounty).map { act.text(it) })
        // Each slot is given a file, and the lambda reads the activity field the upload fills for
        // that slot.
        pickImage(act, R.id.rl_headPic, "logo.png") { act.teamImgName }
        pickImage(act, R.id.rl_teamPic, "group.png") { act.teamCodeImgName }
        pickImage(act, R.id.rl_teamUserPic, "leader.png") { act.teamUserImgName }
        row(act.findViewById<RecyclerView>(R.id.rl_team_pics), 0).findViewById<View>(R.id.iv_pic).performClick()
        pickFromAlbum(act, "p1.png")
        act.findViewById<EditText>(R.id.et_teamName).setText("西湖跑团")
        act.findViewById<EditText>(R.id.ed_introduction).setText("周末一起跑步")

        // A name in use is refused; with another name the same photos are sent again.
        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "团队名称已存在" }
        act.findViewById<EditText>(R.id.et_teamName).setText("上城亲子跑团")
        act.findViewById<View>(R.id.tv_comint).performClick()
        waitFor("created") { act.findViewById<View>(R.id.ll_comintOK).visibility == View.VISIBLE }
        assertFalse("the form goes once the team is created", act.findViewById<View>(R.id.tv_comint).isShown)
        // The activity sets result code 1010 once the team is created.
        assertEquals(1010, shadowOf(act).resultCode)
        assertEquals("创建成功", act.text(R.id.tvTitle))
        val team = server.rows("teams").last()
        assertEquals("上城亲子跑团", team.get("team_name").asString)
        assertEquals(meId, team.get("monitor_id").asInt)
        assertEquals(1, team.get("activity_id").asInt)
        assertEquals(listOf("1", "1", "2"), listOf("province_id", "city_id", "district_id").map { team.get(it).asString })
        assertEquals(act.teamImgName, team.get("logo").asString)
        assertEquals(act.teamCodeImgName, team.get("group_qrcode").asString)
        assertEquals(1, team.getAsJsonArray("photos").size())
        // The creator is also stored as a member of the new team.
        assertTrue(server.rows("team_members").any { it.get("team_id").asInt == team.get("team_id").asInt && it.get("member_id").asInt == meId })
    }

    @Test
    fun agreementRegionOrderAndRequiredImagesAreChecked() {
        signIn()
        val act = open()
        act.findViewById<View>(R.id.tv_butGo).performClick()
        assertEquals("需勾选用户协议！", ShadowToast.getTextOfLatestToast())
        // Without the agreement the form stays gone.
        assertEquals(View.GONE, act.findViewById<View>(R.id.scroll_team).visibility)
        assertFalse("no form before the agreement", listOf(R.id.rl_headPic, R.id.et_teamName, R.id.tv_comint).any { act.findViewById<View>(it).isShown })

        agree(act)
        act.findViewById<View>(R.id.rl_ctCity).performClick()
        assertEquals("请先选择省份！", ShadowToast.getTextOfLatestToast())
        // The city refusal leaves no loading dialog showing.
        assertFalse("no loading left over the form", ShadowDialog.getLatestDialog()?.isShowing == true)
        act.findViewById<View>(R.id.tv_comint).performClick()
        // With nothing filled in, the first refusal is for the missing team image.
        assertEquals("请选择团队图片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPictureSlotLeftWithoutAPictureStaysRequired() {
        signIn()
        val act = open()
        agree(act)
        act.findViewById<View>(R.id.rl_headPic).performClick()
        // Dismissing the picker leaves the slot empty, so the image is still required.
        ShadowDialog.getLatestDialog().dismiss()
        act.findViewById<View>(R.id.tv_comint).performClick()
        assertEquals("请选择团队图片", ShadowToast.getTextOfLatestToast())
    }
}
