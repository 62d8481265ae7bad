/*
 * Tests the baby editor, EditBabyAct, opened the way openFor shows: with a MyBiby built from a
 * seeded "babies" row. The first test changes the name, blood type, avatar and relation, then
 * saves and checks that the stored row keeps the untouched sex, birthday and city. The second
 * uploads a cover picture and checks it is stored as the baby's background. The third checks that
 * an empty name is stopped on the screen and that a server refusal keeps the editor open.
 */
package com.sybelix.kldao.mvp.baby.editbaby

import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.MyBiby
import com.sybelix.kldao.mvp.baby.BabyTest
import com.sybelix.kldao.mvp.baby.relationship.RelationshipAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EditBabyActTest : BabyTest() {

    /** Opens the editor as the baby list does: the list's MyBiby under "baby". */
    private fun openFor(row: JsonObject): EditBabyAct {
        // Copies only these seven fields and leaves out blood_type, which is why tv_XX shows its
        // placeholder text at first.
        val baby = MyBiby().apply {
            baby_id = row.get("baby_id").asInt
            name = row.get("name").asString
            sex = row.get("sex").asString
            birthday = row.get("birthday").asString
            city = row.get("city").asString
            relation = row.get("relation").asString
            avatar = row.get("avatar").asString
        }
        return launch(EditBabyAct::class.java, Bundle().apply { putSerializable("baby", baby) }).get()
    }

    /**
     * Seeds a baby owned by the signed-in member, whose id is read from the stored member_id.
     */
    private fun mine(vararg fields: Pair<String, Any?>) =
        seedBaby(SharedUtil.get().getString("member_id", "").toInt(), *fields)

    @Test
    fun editsNameBloodTypeAvatarAndRelationKeepingWhatWasNotTouched() {
        signIn()
        val row = mine("sex" to "女", "city" to "浙江省,杭州市,西湖区", "avatar" to "${server.baseUrl}files/old.jpg")
        val act = openFor(row)
        assertEquals("2020-06-01", act.findViewById<TextView>(R.id.tv_birthday).text.toString())
        assertEquals("请选择血型", act.findViewById<TextView>(R.id.tv_XX).text.toString())
        act.findViewById<EditText>(R.id.ed_userNameBaby).setText("豆豆宝")
        act.findViewById<TextView>(R.id.tv_XX).performClick()
        // Entry 2 of the blood-type dialog gives "AB".
        pickInDialog(2)
        assertEquals("AB", act.findViewById<TextView>(R.id.tv_XX).text.toString())
        act.findViewById<android.view.View>(R.id.user_information_pic).performClick()
        chooseFromAlbum(act, imageFile("face.jpg"))
        crop(act)
        // Waits until hadImagBaby holds a new server file URL rather than the old avatar, so the
        // later save sends the uploaded picture.
        waitFor("avatar upload") { act.hadImagBaby.startsWith(server.baseUrl + "files/") && !act.hadImagBaby.endsWith("old.jpg") }
        act.findViewById<RadioButton>(R.id.radio4).performClick()
        // radio4 opens RelationshipAct. Row 2 there is "外公", per the order PickerScreensTest
        // checks.
        resultOf(act, RelationshipAct::class.java) { tapRow(it, 2) }
        act.findViewById<TextView>(R.id.tv_comintDress11).performClick()
        // A successful save finishes the activity, so isFinishing marks the end of the request.
        waitFor("saved") { act.isFinishing }
        val saved = server.rows("babies").single()
        // The edited name, blood type, relation and avatar sit beside the seeded sex, birthday and
        // city, which must be unchanged.
        assertEquals(listOf("豆豆宝", "女", "2020-06-01", "浙江省,杭州市,西湖区", "AB", "外公", act.hadImagBaby),
            listOf("name", "sex", "birthday", "city", "blood_type", "relation", "avatar").map { saved.get(it).asString })
    }

    @Test
    fun changesTheCoverPicture() {
        signIn()
        val act = openFor(mine())
        act.findViewById<TextView>(R.id.tv_fengmian).performClick()
        chooseFromAlbum(act, imageFile("cover.jpg", 120, 60))
        // The cover is saved to the server after it is chosen, with no press of the save button.
        waitFor("cover saved") { server.rows("babies").single().get("background").asString.isNotEmpty() }
        val url = server.rows("babies").single().get("background").asString
        assertEquals(url, act.teamImgName)
        // The stored URL must sit directly under the server's files/ path.
        assertEquals(server.baseUrl + "files/", url.substringBeforeLast("/") + "/")
    }

    @Test
    fun anEmptyNameIsNotSentAndARefusalKeepsTheScreen() {
        signIn()
        val row = mine()
        val act = openFor(row)
        act.findViewById<EditText>(R.id.ed_userNameBaby).setText("")
        // An empty name gives a toast straight away, with no request.
        act.findViewById<TextView>(R.id.tv_comintDress11).performClick()
        assertEquals("请输入宝贝姓名", ShadowToast.getTextOfLatestToast())
        // Emptying the babies table makes the server refuse the next save.
        server.db.t("babies").clear()
        act.findViewById<EditText>(R.id.ed_userNameBaby).setText("豆豆")
        act.findViewById<TextView>(R.id.tv_comintDress11).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "宝宝不存在" }
        assertFalse(act.isFinishing)
    }
}
