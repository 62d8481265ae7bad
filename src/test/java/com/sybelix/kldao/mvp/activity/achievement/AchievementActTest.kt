/*
 * Follows a match from AchievementAct into RunkingAct and checks how its results are narrowed,
 * first by a level picked in a dialog and then by a typed match number. The bundle of the Intent
 * the match row starts is passed unchanged into RunkingAct, so the results load for the match
 * chosen in the list.
 */
package com.sybelix.kldao.mvp.activity.achievement

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.activity.ranking.RunkingAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AchievementActTest : AppTest() {

    @Test
    fun resultsOfAMatchAreFilteredByLevelAndMatchNumber() {
        val list = launch(AchievementAct::class.java).get()
        val matches = list.findViewById<RecyclerView>(R.id.rl_dakaList)
        waitFor("matches") { (matches.adapter?.itemCount ?: 0) > 0 }
        assertEquals("春季亲子跑·滨江公园", texts(row(matches, 0))[0])
        row(matches, 0).findViewById<View>(R.id.ll_itemClinck).performClick()
        val open = nextStarted(list)!!
        assertEquals(RunkingAct::class.java.name, open.component!!.className)

        val act = launch(RunkingAct::class.java, open.bundle).get()
        val rows = act.findViewById<RecyclerView>(R.id.tl_dongtaiUser)
        fun names() = (0 until rows.adapter!!.itemCount).map { texts(row(rows, it)) }
        // The unfiltered match has three results. Level index 1 leaves 2, and match number A002
        // then leaves 1.
        waitFor("results") { (rows.adapter?.itemCount ?: 0) == 3 }
        assertTrue(names()[0].containsAll(listOf("跑跑妈妈", "00:21:05", "A001", "滨江公园")))

        act.findViewById<View>(R.id.rl_cansai).performClick()
        pickInDialog(1)
        waitFor("level") { rows.adapter!!.itemCount == 2 }
        assertEquals("一大一小", act.findViewById<TextView>(R.id.tv_zubie).text.toString())

        act.findViewById<View>(R.id.iv_view1).performClick()
        // Searching with an empty match number only shows a toast; the list is left as it was.
        assertEquals("请输入参赛号!", ShadowToast.getTextOfLatestToast())
        act.findViewById<EditText>(R.id.et_haoma).setText("A002")
        act.findViewById<View>(R.id.iv_view1).performClick()
        waitFor("match number") { rows.adapter!!.itemCount == 1 }
        assertTrue(names()[0].contains("乐乐妈"))
    }
}
