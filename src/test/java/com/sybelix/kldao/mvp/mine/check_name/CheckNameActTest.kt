/*
 * Tests CheckNameAct, which verifies a member by name, job number and department. The department
 * comes from DepartmentAct, started for a result. The test builds that activity from the captured
 * request Intent, searches and taps a department, then hands its result code and Intent back to
 * CheckNameAct. submit fills both fields and presses the button.
 */
package com.sybelix.kldao.mvp.mine.check_name

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CheckNameActTest : AppTest() {

    private fun submit(act: CheckNameAct, name: String, number: String) {
        act.findViewById<EditText>(R.id.etName).setText(name)
        act.findViewById<EditText>(R.id.etJobNumber).setText(number)
        act.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    @Test
    fun picksADepartmentAndVerifiesTheMember() {
        signIn("seed-openid-1")
        val act = launch(CheckNameAct::class.java).get()
        act.findViewById<View>(R.id.llDepartment).performClick()
        // Captures the Intent the department row started for a result, so DepartmentAct can be
        // built from it.
        val request = shadowOf(act).nextStartedActivityForResult
        val departments = Robolectric.buildActivity(DepartmentAct::class.java, request.intent).setup().get()
        val list = departments.findViewById<RecyclerView>(R.id.rcvDepartment)
        waitFor("the departments") { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        // The clear icon is hidden while the search box is still empty.
        assertEquals(View.GONE, departments.findViewById<View>(R.id.ivClean).visibility)
        departments.findViewById<EditText>(R.id.etSearch).setText("技术")
        waitFor("the search") { texts(list).firstOrNull() == "技术部" }
        clickText(list, "技术部")
        // Hands DepartmentAct's own result back to CheckNameAct, as on return from that screen.
        shadowOf(act).receiveResult(request.intent, shadowOf(departments).resultCode, shadowOf(departments).resultIntent)
        assertEquals("技术部", act.findViewById<TextView>(R.id.tvDepartmentSelect).text.toString())

        submit(act, "张三", "A001")
        waitFor("the verification") { ShadowToast.getTextOfLatestToast() == "认证成功" }
        val member = member(1)
        assertEquals("张三", member.get("realName").asString)
        assertEquals("A001", member.get("jobNumber").asString)
        assertEquals(102, member.get("deptId").asInt)
    }

    @Test
    fun nameNumberAndDepartmentAreRequired() {
        signIn("seed-openid-1")
        val act = launch(CheckNameAct::class.java).get()
        // The checks run in the order name, job number, department, and each stops at its toast.
        // Nothing is saved, so member 1 never gets a realName.
        submit(act, "", "A001")
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        submit(act, "张三", "")
        assertEquals("请输入工号", ShadowToast.getTextOfLatestToast())
        submit(act, "张三", "A001")
        assertEquals("请输入部门", ShadowToast.getTextOfLatestToast())
        assertEquals(false, member(1).has("realName"))
    }
}
