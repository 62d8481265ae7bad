/*
 * Drives the add-baby form end to end: text fields, a sex radio, a birthday and a city from
 * dialogs, an avatar taken from the album through the crop screen to an upload, and a relation set
 * either by radio or on RelationshipAct. On submit, local checks run one after another, and a
 * failing check shows its toast at once. A valid form creates the baby, shows a success toast and
 * finishes. A name the server rejects keeps the screen open and writes no row.
 */
package com.sybelix.kldao.mvp.baby.addbaby

import android.view.View
import android.widget.RadioButton
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.baby.BabyTest
import com.sybelix.kldao.mvp.baby.relationship.RelationshipAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AddBabyActTest : BabyTest() {

    private fun AddBabyAct.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun addsABabyWithAvatarBirthdayCityAndARelationChosenOnTheRelationScreen() {
        signIn()
        val act = launch(AddBabyAct::class.java).get()
        act.type(R.id.ed_userNameBaby, "小米")
        act.type(R.id.ed_userID, "110105202001011237")
        act.type(R.id.ed_userPhon, "13900000000")
        act.click(R.id.radio2)
        act.click(R.id.tv_birthday)
        // Months count from 1 here: picking 2020, 1, 1 is saved as 2020-01-01.
        pickInDialog(2020, 1, 1)
        act.click(R.id.tv_citySleBaby)
        // The default city pick is stored as province, city and district joined by commas.
        pickInDialog()
        act.click(R.id.ll_addBiby)
        chooseFromAlbum(act, imageFile("baby.jpg"))
        crop(act)
        // The upload runs after the crop. httpPicPath then holds the server's file URL, which
        // later becomes the baby's avatar.
        waitFor("avatar upload") { act.httpPicPath.isNotEmpty() }
        act.click(R.id.radio4)
        // radio4 opens the relation screen. Picking row 1 there writes 奶奶 back as radio4's label
        // and as the relation.
        resultOf(act, RelationshipAct::class.java) { tapRow(it, 1) }
        assertEquals("奶奶", act.findViewById<RadioButton>(R.id.radio4).text.toString())
        act.click(R.id.tv_comintDress)
        waitFor("saved") { act.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val baby = server.rows("babies").single()
        assertEquals(listOf("小米", "女", "110105202001011237", "2020-01-01", "13900000000", "北京市,北京市,东城区", "奶奶"),
            listOf("name", "sex", "cardID", "birthday", "mobile", "city", "relation").map { baby.get(it).asString })
        assertEquals(act.httpPicPath, baby.get("avatar").asString)
        assertTrue(act.httpPicPath.startsWith(server.baseUrl + "files/"))
    }

    @Test
    fun checksNameIdNumberPhoneBirthdayAndRelationBeforeSending() {
        signIn()
        val act = launch(AddBabyAct::class.java).get()
        fun submitShows(message: String) {
            act.click(R.id.tv_comintDress)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        submitShows("请输入宝贝姓名！")
        act.type(R.id.ed_userNameBaby, "小米")
        // This number differs from the valid one above only in its last digit, which fails the
        // check-digit test.
        act.type(R.id.ed_userID, "110105202001011230")
        submitShows("身份证号码校验位错误，不是有效的身份证号码！")
        act.type(R.id.ed_userID, "")
        // Seven digits is not a valid phone number. Each field is cleared after its check, so the
        // next rule in line is reached.
        act.type(R.id.ed_userPhon, "1390000")
        submitShows("请输入正确的手机号码！")
        act.type(R.id.ed_userPhon, "")
        submitShows("请选择宝贝生日！")
        act.click(R.id.tv_birthday)
        pickInDialog(2021, 3, 4)
        submitShows("请选择和宝贝关系！")
        // radio3 gives 妈妈. No sex radio was tapped, so the sex stays 男.
        act.click(R.id.radio3)
        act.click(R.id.tv_comintDress)
        waitFor("saved") { act.isFinishing }
        val baby = server.rows("babies").single()
        assertEquals(listOf("妈妈", "男", "2021-03-04"), listOf("relation", "sex", "birthday").map { baby.get(it).asString })
        // Optional fields left empty are not stored at all, rather than stored as blanks.
        assertFalse(baby.has("cardID") || baby.has("city"))
    }

    @Test
    fun aNameOfSpacesIsRefusedByTheServerAndTheScreenStays() {
        signIn()
        val act = launch(AddBabyAct::class.java).get()
        // A name of only spaces passes the check on the screen, but the server refuses it.
        act.type(R.id.ed_userNameBaby, "  ")
        act.click(R.id.tv_birthday)
        pickInDialog(2021, 3, 4)
        act.click(R.id.radio2_2)
        act.click(R.id.tv_comintDress)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请输入宝宝姓名" }
        assertFalse(act.isFinishing)
        assertTrue(server.rows("babies").isEmpty())
    }
}
