/*
 * Checks the empty screen: its star animation starts at launch, its title is animated once the
 * main looper's clock has moved on, and the back button finishes the activity.
 */
package com.sybelix.kldao.mvp

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class EmptyActTest : AppTest() {

    @Test
    fun emptyScreenFadesItsTitleInAndBackCloses() {
        // The stars circle for ever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val act = launch(EmptyAct::class.java).get()
        assertNotNull(act.findViewById<ImageView>(R.id.ivStar1).animation)
        // Moving the clock by 1600 ms runs any work posted with a delay up to that long, which the
        // title check below depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertNotNull(act.findViewById<TextView>(R.id.tvTOP).animation)
        act.findViewById<ImageView>(R.id.ivBack).performClick()
        // The click has to finish the activity at once, with no idling in between.
        assertTrue(act.isFinishing)
    }
}
