/*
 * Covers AddAddressAct in the two modes chosen by pageType: 0 adds a new address and 1 edits the
 * one passed as JSON under "data". pick opens a region row and chooses a wheel entry. Picks must
 * go province, city, county in that order, because the city row refuses to open before a province
 * is chosen. Every save is checked against the server's addresses table, including the is_default
 * flags.
 */
package com.sybelix.kldao.mvp.activity.addadreess

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.CompoundButton
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AddAddressActTest : AppTest() {

    /** Opens the region picker behind [row], turns its wheel to [index] and confirms. */
    private fun pick(act: AddAddressAct, row: Int, index: Int) {
        // The last dialog is captured first, so the wait below can tell the new picker from one
        // left by an earlier pick.
        val before = ShadowDialog.getLatestDialog()
        act.findViewById<View>(row).performClick()
        waitFor("picker") { ShadowDialog.getLatestDialog() !== before && ShadowDialog.getLatestDialog().isShowing }
        pickInDialog(index)
    }

    @Test
    fun addsAnAddressPickedThroughTheRegionPickers() {
        signInWithProfile()
        // This address is added with 1, and the edit test shows such a row keeps is_default 1.
        addAddress("张三", 1)
        val act = launch(AddAddressAct::class.java, Bundle().apply { putInt("pageType", 0) }).get()
        act.findViewById<EditText>(R.id.et_name).setText("王五")
        act.findViewById<EditText>(R.id.et_phon).setText("13700000000")
        act.findViewById<EditText>(R.id.et_dres).setText("学院路2号")
        pick(act, R.id.rl_ctProvince, 0)
        pick(act, R.id.rl_ctCity, 1)
        pick(act, R.id.rl_ctCounty, 0)
        act.findViewById<CompoundButton>(R.id.sc_isMR).isChecked = true
        act.findViewById<View>(R.id.tv_comintDress).performClick()
        waitFor("saved") { act.isFinishing }
        val added = server.rows("addresses").first { it.get("name").asString == "王五" }
        // Province index 0 is province_id 1, and city index 1 is that province's second city.
        // County index 0 maps to the first district of that city.
        val city = server.rows("cities").filter { it.get("province_id").asString == "1" }[1]
        assertEquals(city.get("city_id").asString, added.get("city_id").asString)
        assertEquals(server.rows("districts").first { it.get("city_id").asString == city.get("city_id").asString }.get("district_id").asString,
            added.get("district_id").asString)
        // Turning the switch on for the new address moves the default, so the flags read 0 then 1
        // in insertion order.
        assertEquals(listOf(0, 1), server.rows("addresses").map { it.get("is_default").asInt })
    }

    @Test
    fun editsASavedAddress() {
        signInWithProfile()
        val id = addAddress("张三", 1)
        // The JSON handed to edit mode is the stored row plus the three region names.
        val data = server.rows("addresses").single().apply { addProperty("province_name", "浙江省"); addProperty("city_name", "杭州市"); addProperty("district_name", "西湖区") }
        val act = launch(AddAddressAct::class.java, Bundle().apply { putInt("pageType", 1); putString("data", data.toString()) }).get()
        assertEquals("张三", act.findViewById<EditText>(R.id.et_name).text.toString())
        act.findViewById<EditText>(R.id.et_name).setText("张三丰")
        act.findViewById<View>(R.id.tv_comintDress).performClick()
        waitFor("saved") { act.isFinishing }
        val row = server.rows("addresses").single()
        // Editing keeps the same address_id and leaves a single row rather than adding one.
        assertEquals(id, row.get("address_id").asString)
        assertEquals("张三丰", row.get("name").asString)
        assertEquals(1, row.get("is_default").asInt)
    }

    @Test
    fun incompleteFormsAreNotSent() {
        signInWithProfile()
        val act = launch(AddAddressAct::class.java, Bundle().apply { putInt("pageType", 0) }).get()
        act.findViewById<View>(R.id.rl_ctCity).performClick()
        // Refusals come in order: city before province, then an incomplete region on save, then a
        // missing name. Nothing reaches the server.
        assertEquals("请先选择省份！", ShadowToast.getTextOfLatestToast())
        act.findViewById<View>(R.id.tv_comintDress).performClick()
        assertEquals("请选择完整地址", ShadowToast.getTextOfLatestToast())
        pick(act, R.id.rl_ctProvince, 0); pick(act, R.id.rl_ctCity, 0); pick(act, R.id.rl_ctCounty, 0)
        act.findViewById<View>(R.id.tv_comintDress).performClick()
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.rows("addresses").size)
    }
}
