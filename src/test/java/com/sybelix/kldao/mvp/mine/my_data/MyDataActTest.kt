package com.sybelix.kldao.mvp.mine.my_data

import android.widget.NumberPicker
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.bean.VideoUser
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signs in as the seed's first member and caches its profile as the mine tab does. */
fun AppTest.signInWithProfile(): Int {
    val token = AppTest.server.rows("members").first { it.get("member_id").asInt == 1 }.get("token").asString
    SharedUtil.get().saveString("token", token)
    SharedUtil.get().saveString("member_id", "1")
    val member = AppTest.server.rows("members").first { it.get("member_id").asInt == 1 }
    MyConstant.myInfo = OpickLoader.gson.fromJson("{\"member\":$member}", VideoUser::class.java)
    return 1
}

class MyDataActTest : AppTest() {

    private fun member() = server.rows("members").first { it.get("member_id").asInt == 1 }

    @Test
    fun profileShowsTheMemberAndSavesSexAndBirthday() {
        signInWithProfile()
        val act = launch(MyDataAct::class.java).get()
        assertEquals("跑跑妈妈", act.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals("女", act.findViewById<TextView>(R.id.tvSex).text.toString())
        assertEquals("1988-05-01", act.findViewById<TextView>(R.id.tvBirthday).text.toString())

        act.findViewById<android.view.View>(R.id.llSex).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        waitFor("sex saved") { member().get("sex").asString == "1" }
        waitFor("sex shown") { act.findViewById<TextView>(R.id.tvSex).text.toString() == "男" }

        act.findViewById<android.view.View>(R.id.llBirthday).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = ArrayList<NumberPicker>()
        fun collect(v: android.view.View) {
            if (v is NumberPicker) wheels.add(v) else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(picker)
        wheels[0].value = 2000; wheels[1].value = 2; wheels[2].value = 29
        clickText(picker, "确定")
        waitFor("birthday saved") { member().get("birthday").asString == "2000-02-29" }
        waitFor("birthday shown") { act.findViewById<TextView>(R.id.tvBirthday).text.toString() == "2000-02-29" }
        // the other fields went out with their cached values
        assertEquals("坚持就是胜利", member().get("signature").asString)
    }

    @Test
    fun cacheIsClearedAndSignOutForgetsTheCredentials() {
        signInWithProfile()
        File(FileManager.myPath(), "clip.mp4").writeBytes(ByteArray(4096))
        val act = launch(MyDataAct::class.java).get()
        val cache = act.findViewById<TextView>(R.id.tvHuanCun)
        val before = cache.text.toString()
        act.findViewById<android.view.View>(R.id.llHuanCun).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assert(cache.text.toString() != before) { before }
        assertEquals(0L, FileManager.getFileSize(File(FileManager.myPath())))

        act.findViewById<android.view.View>(R.id.tv_tuichu).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assertEquals("", SharedUtil.get().getString("token", "x"))
        assertEquals("", SharedUtil.get().getString("member_id", "x"))
        assertEquals(LoginAct::class.java.name, nextStarted(act)!!.component!!.className)
        assert(act.isFinishing)
    }

    @Test
    fun aRefusedSaveLeavesTheProfileAsItWas() {
        signInWithProfile()
        val act = launch(MyDataAct::class.java).get()
        SharedUtil.get().saveString("token", "expired")
        act.findViewById<android.view.View>(R.id.llSex).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("2", member().get("sex").asString)
        assertEquals("女", act.findViewById<TextView>(R.id.tvSex).text.toString())
    }
}
