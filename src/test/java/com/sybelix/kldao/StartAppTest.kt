package com.sybelix.kldao

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.mvp.about_login.WelcomeAct
import com.sybelix.kldao.mvp.main.MainAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): the app as the launcher starts it, on the stub server. The splash hands
 * over to the main screen, whose home tab fills from the server; the screen is saved to target/start-screen.png.
 */
class StartAppTest : AppTest() {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launcherStartReachesTheHomeTab() {
        val welcome = launch(WelcomeAct::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val next = nextStarted(welcome)!!
        assertEquals(MainAct::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainAct::class.java, next).setup().get()
        val activitys = main.findViewById<RecyclerView>(R.id.rcvActivitys)
        waitFor("home tab") { (activitys.adapter?.itemCount ?: 0) > 0 }
        val root = main.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val out = File("target/start-screen.png")
        out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
