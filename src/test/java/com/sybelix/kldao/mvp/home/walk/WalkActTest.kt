/*
 * Checks that WalkAct shows a zero step count and that the selected ranking tab is 30 pixels
 * taller than the other. The day tab is the taller one at launch, the week tab after it is tapped.
 */
package com.sybelix.kldao.mvp.home.walk

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WalkActTest : AppTest() {

    @Test
    fun theChosenRankingTabStandsRaisedAboveTheOthers() {
        val act = launch(WalkAct::class.java).get()
        // Runs the main looper for 300 ms so height changes posted after a launch or click have
        // been applied.
        val idle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }
        idle()
        assertEquals("0步", act.findViewById<TextView>(R.id.tvWalkCount).text.toString())
        val (day, week) = listOf(R.id.tvRankingDay, R.id.tvRankingWeek).map { act.findViewById<View>(it) }
        val low = week.layoutParams.height
        // A positive height is needed for the +30 check; MATCH_PARENT and WRAP_CONTENT are
        // negative constants.
        assertTrue("tabs have a fixed height", low > 0)
        assertEquals(low + 30, day.layoutParams.height)

        week.performClick()
        idle()
        // After the tap the two heights swap: day is now low and week low + 30.
        assertEquals(listOf(low, low + 30), listOf(day.layoutParams.height, week.layoutParams.height))
    }
}
