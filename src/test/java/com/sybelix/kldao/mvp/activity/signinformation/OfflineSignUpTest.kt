/*
 * Tests the offline sign-up form. The package list opens SignInforAct with the chosen package's
 * traveller counts, and those counts decide which adult blocks are shown. Each tap of tv_next runs
 * the next field check. A valid form starts SpecificationsAct for a result with request code 1003.
 * Returning 1003 turns the button into submit, and the next tap places an order whose reg_info
 * holds one entry per traveller. A package that belongs to another activity is refused by the
 * server.
 */
package com.sybelix.kldao.mvp.activity.signinformation

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.commoditylist.CommodityListAct
import com.sybelix.kldao.mvp.activity.specifications.SpecificationsAct
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OfflineSignUpTest : AppTest() {

    /**
     * Opens the form for activity 1 and team 1 with the given package, adult count and child
     * count.
     */
    private fun form(goodsId: Int, adults: Int, children: Int) = launch(SignInforAct::class.java, Bundle().apply {
        putInt("activity_id", 1); putInt("team_id", 1); putInt("goodID", goodsId); putInt("adult_num", adults); putInt("children_num", children)
    }).get()

    /**
     * Taps next and returns the latest toast. The returned text can be from an earlier tap if this
     * tap shows no new one.
     */
    private fun SignInforAct.next(): CharSequence? {
        findViewById<View>(R.id.tv_next).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun packagesOpenTheFormWithTheirTravellers() {
        signIn("seed-openid-3")
        val list = launch(CommodityListAct::class.java, Bundle().apply { putInt("activity_id", 1); putInt("team_id", 1) }).get()
        val rows = list.findViewById<RecyclerView>(R.id.rl_signDownList)
        waitFor("packages") { (rows.adapter?.itemCount ?: 0) == 2 }
        // The second package is two adults and one child, so it passes goodID 2, adult_num 2 and
        // children_num 1.
        assertTrue(texts(row(rows, 1)).contains("两大一小"))
        row(rows, 1).findViewById<View>(R.id.sign_downBut).performClick()
        val extras = nextStarted(list)!!.bundle
        assertEquals(listOf(1, 1, 2, 2, 1), listOf("activity_id", "team_id", "goodID", "adult_num", "children_num").map { extras.getInt(it) })
    }

    @Test
    fun formIsCheckedThenSizesArePickedAndTheRegistrationOrdered() {
        signIn("seed-openid-3")
        val act = form(1, 1, 1)
        // With one adult, the second adult block is hidden and only the first is shown.
        assertEquals(View.GONE, act.findViewById<View>(R.id.daren2).visibility)
        assertFalse(act.findViewById<View>(R.id.ed_adultuserName1).isShown)
        assertTrue(act.findViewById<View>(R.id.ed_adultuserName).isShown && act.findViewById<View>(R.id.tv_citySle).isShown)
        assertEquals("请填写姓名", act.next())
        act.type(R.id.ed_userName, "乐乐")
        act.type(R.id.ed_adultuserName, "乐乐妈")
        act.type(R.id.ed_adultuserID, "1101051949")
        // Ten digits are rejected because an ID number must have 15 or 18 characters.
        assertEquals("身份证号码长度应该为15位或18位！", act.next())
        // An 18-character number ending in X passes the length check.
        act.type(R.id.ed_adultuserID, "11010519491231002X")
        assertEquals("请输入成人手机号码", act.next())
        act.type(R.id.ed_adultuserPhon, "13800000003")
        act.findViewById<View>(R.id.radio1).performClick()
        act.findViewById<View>(R.id.tv_citySle).performClick()
        // The picker is confirmed with its default choice, so the test only requires that a real
        // city was set.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        val city = act.findViewById<TextView>(R.id.tv_citySle).text.toString()
        assertTrue(city, city != "请选择" && !city.contains("null"))
        act.findViewById<View>(R.id.tv_birthday).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")

        act.next()
        // The valid form starts the size screen for a result with request code 1003.
        val sizes = shadowOf(act).nextStartedActivityForResult
        assertEquals(1003, sizes.requestCode)
        val spec = Robolectric.buildActivity(SpecificationsAct::class.java, sizes.intent).setup().get()
        val specRows = spec.findViewById<RecyclerView>(R.id.rv_goodList)
        waitFor("sizes") { (specRows.adapter?.itemCount ?: 0) == 2 }
        // The size rows are listed child first, then adult.
        assertTrue(texts(row(specRows, 0)).contains("儿童尺寸") && texts(row(specRows, 1)).contains("成人尺寸"))
        // The adult row's second option gives size M. The child keeps S without a tap.
        row(row(specRows, 1).findViewById(R.id.rv_goodcc), 1).findViewById<View>(R.id.tv_selex).performClick()
        spec.findViewById<View>(R.id.tv_ok).performClick()
        // The size screen sets result code 1003. The test hands that result to the form itself.
        assertEquals(1003, shadowOf(spec).resultCode)
        shadowOf(act).receiveResult(sizes.intent, 1003, null)
        // Once sizes are returned, the same button submits the form.
        assertEquals("提交", act.findViewById<TextView>(R.id.tv_next).text.toString())

        act.next()
        waitFor("order") { server.rows("orders").isNotEmpty() }
        val order = server.rows("orders").single()
        // The order has order_type 1 for goods 1 and team 1, and it is unpaid.
        assertEquals(listOf(1, 1, 1, 0), listOf("order_type", "goods_id", "team_id", "pay_status").map { order.get(it).asInt })
        val people = JSONArray(order.get("reg_info").asString)
        // reg_info is a JSON array with the child first and then the adult. The child's entry
        // carries the city chosen above.
        assertEquals("儿童|乐乐|女|S|$city", people.getJSONObject(0).let { listOf("cate", "name", "sex", "size", "city").joinToString("|") { k -> it.getString(k) } })
        assertEquals("成人|乐乐妈|11010519491231002X|13800000003|M", people.getJSONObject(1).let { listOf("cate", "name", "cardID", "mobile", "size").joinToString("|") { k -> it.getString(k) } })
    }

    @Test
    fun aPackageOfAnotherActivityIsRefused() {
        signIn("seed-openid-3")
        // Package 3 belongs to another activity. With no adults, the first adult block is hidden
        // as well.
        val act = form(3, 0, 1)
        assertEquals(View.GONE, act.findViewById<View>(R.id.daren1).visibility)
        assertFalse(act.findViewById<View>(R.id.ed_adultuserPhon).isShown)
        act.type(R.id.ed_userName, "乐乐")
        act.next()
        // Returning 1003 without picking sizes is enough to reach the submit step.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, 1003, null)
        act.next()
        // The server refuses the package with "请选择套餐", and no order is stored.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请选择套餐" }
        assertTrue(server.rows("orders").isEmpty())
    }
}
