package com.sybelix.kldao.mvp.mine.notice

import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertTrue
import org.junit.Test

class NoticeActTest : AppTest() {

    @Test
    fun showsTheEmptyNoticeList() {
        signIn()
        val act = launch(NoticeAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvNotice)
        waitFor("laid out") { texts(list).isNotEmpty() }
        assertTrue(texts(list).toString(), texts(list).contains("暂时没有通知消息..."))
    }
}
