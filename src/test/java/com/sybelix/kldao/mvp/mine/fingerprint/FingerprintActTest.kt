/*
 * Tests the fingerprint switch, which opens a scan popup when turned on and acts on the result the
 * fake sensor reports. A successful scan copies the stored "phone" value into the "fingerprint"
 * preference and closes the popup. A failed scan leaves the popup open with an error line and
 * stores nothing. A timeout closes the popup. Turning the switch off empties the preference again.
 * With no enrolled fingerprint, the switch stays off, a toast explains why, and no dialog is
 * created.
 */
package com.sybelix.kldao.mvp.mine.fingerprint

import android.hardware.fingerprint.FingerprintManager
import android.widget.Switch
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class FingerprintActTest : AppTest() {

    @Test
    fun switchingOnAfterAScanStoresThePhoneAndOffClearsIt() {
        // The phone is saved first because a successful scan stores this value, and the test
        // checks for exactly this number afterwards.
        SharedUtil.get().saveString("phone", "13800000001")
        // The count passed here is 1, against 0 in the last test, where the screen refuses to
        // start a scan.
        val sensor = fingerprintSensor(1)
        val act = launch(FingerprintAct::class.java).get()
        val switch = act.findViewById<Switch>(R.id.stFingerprint)
        assertFalse(switch.isChecked)
        switch.performClick()
        val popup = ShadowDialog.getLatestDialog()
        // A failed attempt is not final: the popup stays up so the user can try again, and nothing
        // is written yet.
        sensor.authenticationFails()
        // The sensor result reaches the popup through the main looper, so the looper must be
        // drained before the popup's views are read.
        ShadowLooper.idleMainLooper()
        assertEquals("指纹认证失败，请再试一次", popup.findViewById<TextView>(R.id.tvError).text.toString())
        assertEquals("", SharedUtil.get().getString("fingerprint"))
        sensor.authenticationSucceeds()
        ShadowLooper.idleMainLooper()
        assertFalse(popup.isShowing)
        assertEquals("13800000001", SharedUtil.get().getString("fingerprint"))

        // A second click turns the switch off, and that alone clears the stored phone, with no
        // scan needed.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertEquals("", SharedUtil.get().getString("fingerprint"))
    }

    @Test
    fun aScanThatTimesOutClosesThePopup() {
        fingerprintSensor(1)
        val act = launch(FingerprintAct::class.java).get()
        act.findViewById<Switch>(R.id.stFingerprint).performClick()
        val popup = ShadowDialog.getLatestDialog()
        // The sensor ends the scan itself when no finger comes; the shadow has no call for that, so its callback is called.
        val callback = ShadowFingerprintManager::class.java.getDeclaredField("pendingCallback")
            .apply { isAccessible = true }.get(null) as FingerprintManager.AuthenticationCallback
        // FINGERPRINT_ERROR_TIMEOUT is a framework constant. Unlike a single failed attempt, this
        // error ends the scan, so the popup must close.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "指纹操作超时")
        ShadowLooper.idleMainLooper()
        assertFalse(popup.isShowing)
        assertEquals("", SharedUtil.get().getString("fingerprint"))
    }

    @Test
    fun withoutAnEnrolledFingerprintTheSwitchStaysOff() {
        fingerprintSensor(0)
        val act = launch(FingerprintAct::class.java).get()
        val switch = act.findViewById<Switch>(R.id.stFingerprint)
        switch.performClick()
        assertEquals("您至少需要在系统设置中添加一个指纹", ShadowToast.getTextOfLatestToast())
        assertFalse(switch.isChecked)
        // Returning null shows that no popup was built at all, rather than one that was built and
        // then dismissed.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
