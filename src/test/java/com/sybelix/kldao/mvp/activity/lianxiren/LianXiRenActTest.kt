/*
 * Tests the contacts list opened as a picker, together with the form that adds a contact. The
 * list's add button offers adult or child through a popup, which starts the form with is_child.
 * The test then launches the form itself with those extras, fills it in and saves it to the
 * commons table. Back on the list, the new contact appears, tapping it returns it as the result,
 * and its delete button removes it from both server and list. The second test checks the form's
 * refusals, which run in order and stop at the first failing field.
 */
package com.sybelix.kldao.mvp.activity.lianxiren

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.ChangYong
import com.sybelix.kldao.mvp.baby.addchangyong.AddChangYongAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LianXiRenActTest : AppTest() {

    @Test
    fun contactIsAddedThroughThePopupPickedAndDeleted() {
        signIn("seed-openid-3")
        // type 1203 comes back as the result code when a contact is picked.
        val list = launch(LianXiRenAct::class.java, Bundle().apply { putInt("type", 1203) }).get()
        val rows = list.findViewById<RecyclerView>(R.id.rl_lianXiRen)
        list.findViewById<View>(R.id.fab_add).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "添加成人")
        val add = nextStarted(list)!!
        assertEquals(AddChangYongAct::class.java.name, add.component!!.className)
        assertEquals(0, add.bundle.getInt("is_child"))

        // Robolectric only records the started intent, so the form is launched here with the
        // bundle the list sent.
        val form = launch(AddChangYongAct::class.java, add.bundle).get()
        form.findViewById<EditText>(R.id.ed_userNameBaby).setText("乐乐妈")
        form.findViewById<EditText>(R.id.ed_userID).setText("11010519491231002X")
        form.findViewById<EditText>(R.id.ed_userPhon).setText("1380000")
        form.findViewById<View>(R.id.tv_comintDress).performClick()
        // A seven-digit phone number is refused.
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.ed_userPhon).setText("13800000003")
        form.findViewById<View>(R.id.tv_comintDress).performClick()
        // With a valid phone, the next check asks for a birthday, even for an adult.
        assertEquals("请选择宝贝生日！", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.rd_btn_girl).performClick()
        form.findViewById<View>(R.id.tv_birthday).performClick()
        // Confirming the date dialog as shown sets a birthday.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        form.findViewById<View>(R.id.tv_comintDress).performClick()
        waitFor("saved") { form.isFinishing }
        val saved = server.rows("commons").single()
        // The girl button is stored as 女, and is_child 0 comes from the adult choice.
        assertEquals("乐乐妈|女|0|13800000003", listOf("name", "sex", "is_child", "mobile").joinToString("|") { saved.get(it).asString })

        // The list is expected to reload and show the saved contact.
        waitFor("list") { (rows.adapter?.itemCount ?: 0) == 1 }
        assertTrue(texts(row(rows, 0)).contains("11010519491231002X"))
        row(rows, 0).findViewById<View>(R.id.ll_click).performClick()
        // Picking sets the result code to the type passed in and puts the contact under myData.
        assertEquals(1203, shadowOf(list).resultCode)
        assertEquals("乐乐妈", (shadowOf(list).resultIntent.getSerializableExtra("myData") as ChangYong).name)

        row(rows, 0).findViewById<View>(R.id.tv_delet).performClick()
        // Deleting removes the row on the server and from the list.
        waitFor("deleted") { server.rows("commons").isEmpty() && rows.adapter!!.itemCount == 0 }
    }

    @Test
    fun aContactWithoutANameIsNotSaved() {
        signIn("seed-openid-3")
        val form = launch(AddChangYongAct::class.java, Bundle().apply { putInt("is_child", 1) }).get()
        form.findViewById<View>(R.id.tv_comintDress).performClick()
        // The name is the first field checked.
        assertEquals("请输入宝贝姓名！", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.ed_userNameBaby).setText("乐乐")
        form.findViewById<EditText>(R.id.ed_userID).setText("110105194912310021")
        form.findViewById<View>(R.id.tv_comintDress).performClick()
        // This ID is refused by its check digit while the phone is still empty, so the ID check
        // runs before the phone check.
        assertEquals("身份证号码校验位错误，不是有效的身份证号码！", ShadowToast.getTextOfLatestToast())
        // None of the refusals saved anything.
        assertTrue(server.rows("commons").isEmpty())
    }
}
