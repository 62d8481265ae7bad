/*
 * Tests the help screen. It offers a keyword search over answers, category chips that narrow the
 * answers, rows that expand to show an answer, and a button to the feedback form. A msg extra
 * fills the search box and runs the search on launch, while an empty search lists every question.
 * A search with no match shows the adapter's empty view and leaves the categories as they were.
 */
package com.sybelix.kldao.mvp.activity.feedback

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.opinion.OpinionAct
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedbackActTest : AppTest() {

    /**
     * Reduces the answer adapter's contents to their question texts for comparison.
     */
    private fun questions(act: FeedbackAct) = act.feedbackAdapter.data.map { it.question }

    @Test
    fun clockKeywordThenCategoryThenAnswerAndFeedbackButton() {
        signIn()
        // The msg extra is copied into the search box and searched straight away.
        val act = launch(FeedbackAct::class.java, Bundle().apply { putString("msg", "打卡") }).get()
        waitFor("answers") { act.feedbackAdapter.data.isNotEmpty() }
        assertEquals("打卡", act.findViewById<EditText>(R.id.ed_sherchMsg).text.toString())
        assertEquals(listOf("一天可以打卡几次？"), questions(act))
        assertEquals(listOf("报名", "打卡"), act.cateAdapter.data)

        // An empty search shows every question; the first chip then narrows them to its category.
        act.findViewById<EditText>(R.id.ed_sherchMsg).setText("")
        act.findViewById<View>(R.id.tv_shech).performClick()
        waitFor("all answers") { act.feedbackAdapter.data.size == 3 }
        row(act.findViewById(R.id.rl_wentiList), 0).findViewById<View>(R.id.tv_feedbackCate).performClick()
        waitFor("category") { act.feedbackAdapter.data.size == 2 }
        // Two of the three questions belong to the first chip's category.
        assertEquals(listOf("怎么报名活动？", "可以退款吗？"), questions(act))

        val answer = row(act.findViewById(R.id.tl_huidaList), 1)
        answer.findViewById<View>(R.id.rl_butFeed).performClick()
        // Clicking the row's rl_butFeed expands its answer text.
        assertEquals(View.VISIBLE, answer.findViewById<View>(R.id.tv_feedHuida).visibility)
        // Q2 is the second row's label, so labels are numbered from 1.
        assertEquals(listOf("Q2", "可以退款吗？", "活动开始前可联系客服退款。"), texts(answer))

        act.findViewById<View>(R.id.tv_shangchuan).performClick()
        assertEquals(OpinionAct::class.java.name, nextStarted(act)!!.component!!.className)
    }

    @Test
    fun keywordWithoutMatchShowsTheEmptyView() {
        // Launched without msg or sign-in, the screen lists all three questions.
        val act = launch(FeedbackAct::class.java).get()
        waitFor("answers") { act.feedbackAdapter.data.size == 3 }
        act.findViewById<EditText>(R.id.ed_sherchMsg).setText("发票")
        act.findViewById<View>(R.id.tv_shech).performClick()
        waitFor("empty view") { act.feedbackAdapter.emptyLayout?.findViewById<View>(R.id.tv_notData) != null }
        assertEquals(0, act.feedbackAdapter.data.size)
        // A search that matches nothing leaves the two categories in place.
        assertEquals(2, act.cateAdapter.data.size)
    }
}
