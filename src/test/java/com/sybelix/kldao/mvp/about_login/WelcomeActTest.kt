package com.sybelix.kldao.mvp.about_login

import android.os.Looper
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.MyApplication
import com.sybelix.kldao.mvp.main.MainAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WelcomeActTest : AppTest() {

    @Test
    fun splashHandsOverToMainAfterASecond() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance)
        val welcome = launch(WelcomeAct::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertFalse(welcome.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainAct::class.java.name, nextStarted(welcome)!!.component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun backPressesFurtherApartThanTwoAndAHalfSecondsDoNotExit() {
        // A second press within 2.5 s ends the process, which a test can't survive; presses further apart only restart the count.
        val welcome = launch(WelcomeAct::class.java).get()
        welcome.onBackPressed()
        assertFalse(welcome.isFinishing)
        assertTrue(System.currentTimeMillis() - welcome.time < 1000)
        welcome.time -= 2600 // as if the first press were 2.6 s ago (the app reads the wall clock)
        welcome.onBackPressed()
        assertTrue(System.currentTimeMillis() - welcome.time < 1000)
        assertFalse(welcome.isFinishing)
    }
}
