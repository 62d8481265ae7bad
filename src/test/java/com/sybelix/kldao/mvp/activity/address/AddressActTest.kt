/*
 * Loads AddressAct's list of the signed-in member's addresses. It checks that the edit control
 * hands that row's JSON to AddAddressAct in edit mode, and that deleting removes the row both from
 * the list and from the server.
 */
package com.sybelix.kldao.mvp.activity.address

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.addadreess.AddAddressAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class AddressActTest : AppTest() {

    @Test
    fun listsTheAddressesDeletesOneAndOpensOneForEditing() {
        signInWithProfile()
        addAddress("张三", 1)
        val other = addAddress("李四")
        val act = launch(AddressAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rl_dress)
        waitFor("addresses") { list.adapter!!.itemCount == 2 && texts(list).contains("李四") }
        // Each row shows province, city, district and street joined by single spaces.
        assert(texts(list).contains("浙江省 杭州市 西湖区 文三路1号"))

        row(list, 1).findViewById<View>(R.id.tv_edit).performClick()
        val edit = nextStarted(act)!!
        assertEquals(AddAddressAct::class.java.name, edit.component!!.className)
        assertEquals(1, edit.bundle.getInt("pageType"))
        // The id returned by addAddress is the address_id inside the JSON passed to the edit
        // screen.
        assertEquals(other, JSONObject(edit.bundle.getString("data")!!).getString("address_id"))

        row(list, 0).findViewById<View>(R.id.tv_delet).performClick()
        waitFor("deleted") { list.adapter!!.itemCount == 1 && texts(list).contains("李四") && !texts(list).contains("张三") }
        assertEquals(listOf("李四"), server.rows("addresses").map { it.get("name").asString })
    }
}
