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
}
