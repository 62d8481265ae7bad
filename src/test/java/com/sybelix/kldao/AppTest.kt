package com.sybelix.kldao

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType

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

    /** The extras a screen was started with (the app puts them in the "bundle" extra). */
    val Intent.bundle: Bundle get() = getBundleExtra("bundle")!!

    /** Hands the activity the result a picker or camera would give, as the system does. */
    fun Activity.result(requestCode: Int, resultCode: Int = Activity.RESULT_OK, data: Intent? = null) {
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(this, requestCode, resultCode, data)
    }

    /** The views of the class under [root] (root included, a match not searched further), in layout order. */
    fun <T : View> viewsOf(root: View, cls: Class<T>): List<T> = when {
        cls.isInstance(root) -> listOf(cls.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { viewsOf(root.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** Clicks the view under [root] that shows [text] (a popup's button, a list row). */
    fun clickText(root: View, text: String) {
        val view = viewsOf(root, TextView::class.java).firstOrNull { it.text.toString() == text }
        (view ?: throw AssertionError("nothing shows \"$text\"")).performClick()
    }

    /** Every text shown under the view, for checks of what a screen shows. */
    fun texts(view: View): List<String> = viewsOf(view, TextView::class.java).map { it.text.toString() }

    /** Turns the wheels of the picker dialog shown last to [values] (left to right) and presses its 确定. */
    fun pickInDialog(vararg values: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = viewsOf(root, NumberPicker::class.java)
        values.forEachIndexed { i, v -> wheels[i].value = v }
        clickText(root, "确定")
    }

    /** A real picture in [dir] (the app's cache unless told), PNG or JPEG as [name] ends. */
    fun imageFile(name: String, width: Int = 64, height: Int = 48, dir: String = RuntimeEnvironment.getApplication().cacheDir.path): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, (x * 4 shl 16) or (y * 5 shl 8) or 0x40)
        val file = FileManager.getFile(dir, name)
        check(ImageIO.write(image, file.extension, file)) { "no image writer for $name" }
        return file
    }

    /** A camera shot: a real picture in FileManager's temporary folder, where the camera writes. */
    fun photoFile(name: String): File = imageFile(name, dir = FileManager.getTemporaryFile())

    /** Writes real pictures and hands them to the screen as the album picker answers (`select_result`). */
    fun pickFromAlbum(screen: Activity, vararg names: String) = screen.result(MyConstant.RESULT_ALBUM_IMAGE,
        data = Intent().putStringArrayListExtra("select_result", ArrayList(names.map { imageFile(it).path })))

    /** Taps an image row (which opens the photo chooser), answers as the album does and waits until [uploaded] holds the server's URL. */
    fun pickImage(act: Activity, row: Int, name: String, uploaded: () -> String) {
        act.findViewById<View>(row).performClick()
        pickFromAlbum(act, name)
        waitFor("upload of $name") { uploaded().startsWith(server.baseUrl + "files/") }
    }

    /** Posts a JSON request to the stub server as the app would and answers the envelope's "data" as JSON text. */
    fun post(path: String, body: org.json.JSONObject): String {
        val request = okhttp3.Request.Builder().url(server.baseUrl + path)
            .post(okhttp3.RequestBody.create("application/json".toMediaType(), body.toString())).build()
        okhttp3.OkHttpClient().newCall(request).execute().use { return org.json.JSONObject(it.body!!.string()).get("data").toString() }
    }

    /** The view of a list's row, scrolling to it and laying the list out at full height first when it is not laid out yet. */
    fun row(list: RecyclerView, position: Int): View {
        waitFor("row $position") {
            if (list.findViewHolderForAdapterPosition(position) == null) {
                list.scrollToPosition(position)
                val width = View.MeasureSpec.makeMeasureSpec(maxOf(list.width, 1080), View.MeasureSpec.EXACTLY)
                list.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
            }
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
