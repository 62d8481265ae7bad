package com.sybelix.kldao

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer

/**
 * Shared set-up of the screen tests: one stub server for the test JVM, the app's base URL pointed at it
 * (the `kldao.baseUrl` setting), the server's state and the app's saved settings fresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer().also { System.setProperty("kldao.baseUrl", it.start()) }
        }
    }

    @Before
    fun freshState() {
        server.reset()
        // SharedUtil keeps the first application's preferences; each test has a new application.
        SharedUtil::class.java.getDeclaredField("sharedUtil").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in through the server as WeChat would and saves what the app saves at sign-in. */
    fun signIn(code: String = "wx-member"): String {
        val token = server.signIn(code)
        val member = server.rows("members").first { it.get("token").asString == token }
        SharedUtil.get().saveString("token", token)
        SharedUtil.get().saveString("member_id", member.get("member_id").asString)
        return token
    }

    /** Starts a screen as the app does: extras inside the "bundle" extra. */
    fun <T : Activity> launch(cls: Class<T>, bundle: Bundle? = null): ActivityController<T> {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        if (bundle != null) intent.putExtra("bundle", bundle)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper until the condition holds, giving the app's background calls time to answer. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The activity that the given one started last. */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Clicks the view under [root] that shows [text] (a popup's button, a list row). */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: throw AssertionError("nothing shows \"$text\"")).performClick()
    }

    /** Every text shown under the view, for checks of what a screen shows. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view of a list's row, laying the list out at full height first when the row is not laid out yet. */
    fun row(list: RecyclerView, position: Int): View {
        waitFor("row $position") {
            if (list.findViewHolderForAdapterPosition(position) == null) {
                val width = View.MeasureSpec.makeMeasureSpec(maxOf(list.width, 1080), View.MeasureSpec.EXACTLY)
                list.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
            }
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
