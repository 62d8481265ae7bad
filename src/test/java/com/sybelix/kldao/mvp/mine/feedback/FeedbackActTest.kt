/*
 * Checks the feedback screen end to end. It signs in, types into the content field, submits
 * through the right-hand title action, and reads the stored row back from the test server's
 * "feedbacks" table. A second case shows that an empty submission stops on the device.
 */
package com.sybelix.kldao.mvp.mine.feedback

import android.widget.EditText
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class FeedbackActTest : AppTest() {

    @Test
    fun typedFeedbackIsStoredAndTheScreenCloses() {
        signIn()
        val act = launch(FeedbackAct::class.java).get()
        // The text is eight characters long, so the counter under the field shows "8/100".
        act.findViewById<EditText>(R.id.etContent).setText("希望增加夜间模式")
        assertEquals("8/100", act.findViewById<TextView>(R.id.tvCount).text.toString())
        act.findViewById<TextView>(R.id.tvRight).performClick()
        // The screen finishes only after the server accepts the feedback, so the row can be read
        // right after this wait.
        waitFor("closed") { act.isFinishing }
        assertEquals("希望增加夜间模式", server.rows("feedbacks").single().get("content").asString)
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        signIn()
        val act = launch(FeedbackAct::class.java).get()
        act.findViewById<TextView>(R.id.tvRight).performClick()
        // The refusal toast appears as soon as the click runs, with no wait, because the screen
        // rejects the empty text before it sends any request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.rows("feedbacks").isEmpty() && !act.isFinishing)
    }
}
