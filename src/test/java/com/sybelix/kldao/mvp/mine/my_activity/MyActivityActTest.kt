/*
 * Checks the monthly list of the member's own media and the month arrows above it. It seeds sign
 * rows dated in the current month, opens the screen, and counts adapter items. It then steps back
 * to the previous month, which has no rows and shows one empty-state item, and then forward again.
 * The month title is built from the same "yyyy-MM" key the rows use.
 */
package com.sybelix.kldao.mvp.mine.my_activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Test
import server.obj
import java.text.SimpleDateFormat
import java.util.Calendar

class MyActivityActTest : AppTest() {

    @Test
    fun showsThisMonthsMediaAndAnEmptyPreviousMonth() {
        signInWithProfile()
        // As an example, a key of "2025-03" gives rows dated "2025-03-01" and a title of
        // "2025年03月".
        val month = SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().time)
        // Three rows belong to member 1, with create times one minute apart (08:01, 08:02, 08:03),
        // so the list is expected to hold exactly 3 items.
        for (i in 1..3) server.db.insert("signs", "sign_id", obj("member_id" to 1, "type_id" to 0, "url" to "", "date" to "$month-01",
            "create_at" to "$month-01 08:0$i:00", "activity_id" to 1, "team_id" to 1))
        // This row belongs to member 2 and must not appear in member 1's list, which is why the
        // count stays at 3 and not 4.
        server.db.insert("signs", "sign_id", obj("member_id" to 2, "type_id" to 0, "url" to "", "date" to "$month-01", "create_at" to ""))
        val act = launch(MyActivityAct::class.java).get()
        val list = act.findViewById<RecyclerView>(R.id.rcvActivity)
        waitFor("media") { list.adapter!!.itemCount == 3 }
        assertEquals(month.replace("-", "年") + "月", act.findViewById<TextView>(R.id.tv_time).text.toString())

        act.findViewById<View>(R.id.iv_up).performClick()
        // An empty month still has one adapter item: the "no data" view. The wait checks all three
        // conditions so it does not stop on the old list.
        waitFor("empty month") { texts(list).isNotEmpty() && list.adapter!!.itemCount == 1 && list.findViewById<View>(R.id.tv_notData) != null }
        // the month after this one can't be chosen
        act.findViewById<View>(R.id.iv_down).performClick()
        act.findViewById<View>(R.id.iv_down).performClick()
        // Two forward clicks from the previous month end on this month, so the second click
        // changes nothing.
        waitFor("back to this month") { act.findViewById<TextView>(R.id.tv_time).text.toString() == month.replace("-", "年") + "月" }
    }
}
