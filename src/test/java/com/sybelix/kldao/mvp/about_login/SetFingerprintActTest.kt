/*
 * Checks both exits of SetFingerprintAct, each of which starts MainAct. A successful scan on a
 * simulated sensor copies the stored phone into the "fingerprint" preference, while the skip
 * control leaves that preference empty.
 */
package com.sybelix.kldao.mvp.about_login

import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class SetFingerprintActTest : AppTest() {

    @Test
    fun aScanSavesThePhoneForFingerprintLoginThenMain() {
        // The phone saved at sign-in is the value a successful scan copies into "fingerprint".
        SharedUtil.get().saveString("phone", "13900000009")
        val sensor = fingerprintSensor(1)
        val act = launch(SetFingerprintAct::class.java).get()
        act.findViewById<TextView>(R.id.tvFingerprint).performClick()
        sensor.authenticationSucceeds()
        // Drains the main looper, so work posted after the sensor succeeds has run before the
        // preference and next screen are read.
        ShadowLooper.idleMainLooper()
        assertEquals("13900000009", SharedUtil.get().getString("fingerprint"))
        assertEquals(MainAct::class.java.name, nextStarted(act)!!.component!!.className)
        assertTrue(act.isFinishing)
    }

    @Test
    fun skipGoesToMainWithoutFingerprint() {
        val act = launch(SetFingerprintAct::class.java).get()
        act.findViewById<TextView>(R.id.tvRight).performClick()
        assertEquals("", SharedUtil.get().getString("fingerprint"))
        assertEquals(MainAct::class.java.name, nextStarted(act)!!.component!!.className)
    }
}
