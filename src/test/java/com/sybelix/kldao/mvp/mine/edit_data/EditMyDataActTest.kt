/*
 * Tests EditMyDataAct, whose int extra type picks the profile field: 0 for the nickname, 1 for the
 * phone, 2 for the signature. Each test signs in with a filled profile, opens the screen for one
 * field, types and presses tvRight, then checks member 1 on the server.
 */
package com.sybelix.kldao.mvp.mine.edit_data

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EditMyDataActTest : AppTest() {

    private fun open(type: Int) = launch(EditMyDataAct::class.java, Bundle().apply { putInt("type", type) }).get()

    @Test
    fun aTypedNicknameIsSavedAndTheScreenCloses() {
        signInWithProfile()
        val act = open(0)
        val field = act.findViewById<EditText>(R.id.etContent)
        assertEquals("跑跑妈妈", field.text.toString())
        // 完成 is white, so its bar has the theme colour
        val bar = act.findViewById<TextView>(R.id.tvRight).parent as android.view.View
        assertEquals(act.getColor(R.color.theme), (bar.background as android.graphics.drawable.ColorDrawable).color)
        // Spaces on both sides are trimmed before saving, and the other fields, such as the
        // signature, are left as they were.
        field.setText("  跑跑爸爸 ")
        act.findViewById<TextView>(R.id.tvRight).performClick()
        waitFor("closed") { act.isFinishing }
        assertEquals("跑跑爸爸", member(1).get("nickname").asString)
        assertEquals("坚持就是胜利", member(1).get("signature").asString)
    }

    @Test
    fun aTypedPhoneNumberIsSavedOnTheServer() {
        signInWithProfile()
        val act = open(1)
        act.findViewById<EditText>(R.id.etContent).setText("13900000009")
        act.findViewById<TextView>(R.id.tvRight).performClick()
        waitFor("closed") { act.isFinishing }
        assertEquals("13900000009", member(1).get("mobile").asString)
    }

    @Test
    fun anEmptySignatureIsNotSent() {
        signInWithProfile()
        val act = open(2)
        // Blank text counts as empty after trimming, so it is refused with a toast, the screen
        // stays open and the stored signature keeps its value.
        act.findViewById<EditText>(R.id.etContent).setText("   ")
        act.findViewById<TextView>(R.id.tvRight).performClick()
        assertEquals("请输入个性签名", ShadowToast.getTextOfLatestToast())
        assertTrue(!act.isFinishing)
        assertEquals("坚持就是胜利", member(1).get("signature").asString)
    }
}
