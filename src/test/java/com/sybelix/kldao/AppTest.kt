package com.sybelix.kldao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.bean.VideoUser
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.FileManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import server.StubServer
import server.obj
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import com.tencent.mm.opensdk.channel.a.a as WeChatChecksum
import com.tencent.mm.opensdk.constants.Build as WeChatSdk

/**
 * Shared set-up of the screen tests: one stub server for the test JVM, the app's base URL pointed at it
 * (the `kldao.baseUrl` setting), the server's state, the app's saved settings and its global state fresh for each test.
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
        // The app's global state outlives the application: what one test (or its failure) leaves must not reach the next.
        MyConstant.amapLocation = null
        MyConstant.myInfo = VideoUser()
        AppSetting.agreement_link = ""
        AppSetting.share_title = ""
    }

    /** Signs in through the server as WeChat would and saves what the app saves at sign-in. */
    fun signIn(code: String = "wx-member"): String {
        val token = server.signIn(code)
        val member = server.rows("members").first { it.get("token").asString == token }
        SharedUtil.get().saveString("token", token)
        SharedUtil.get().saveString("member_id", member.get("member_id").asString)
        return token
    }

    /** Signs in as the seed's first member and caches its profile as the mine tab does. */
    fun signInWithProfile(): Int {
        val member = member(1)
        SharedUtil.get().saveString("token", member.get("token").asString)
        SharedUtil.get().saveString("member_id", "1")
        MyConstant.myInfo = OpickLoader.gson.fromJson("{\"member\":$member}", VideoUser::class.java)
        return 1
    }

    /** The member [id] as the server holds it now. */
    fun member(id: Int): JsonObject = server.rows("members").first { it.get("member_id").asInt == id }

    /** Signs in as [code] and follows the member [id] through the server. */
    fun follow(code: String, id: Int) =
        post("api/follow/v1/add", JSONObject().put("token", signIn(code)).put("followed_id", id.toString()))

    /** Whether the server holds that member [me] follows member [other]. */
    fun follows(me: Int, other: Int) = server.rows("follows").any { it.get("member_id").asInt == me && it.get("followed_id").asInt == other }

    /** Checks in to activity 1 for 30 minutes with the photo at [url] as ClockAct does, answering the sign as JSON text. */
    fun clockIn(token: String, url: String): String = post("api/sign/v1/clock_in", JSONObject().put("token", token).put("type_id", 0)
        .put("url", url).put("time", "30").put("activity_id", 1))

    /** An address of the seed's first member in 浙江省 杭州市 西湖区. */
    fun addAddress(name: String, isDefault: Int = 0): String =
        server.db.insert("addresses", "address_id", obj("member_id" to 1, "name" to name, "mobile" to "13900000000", "province_id" to "1",
            "city_id" to "1", "district_id" to "1", "detail" to "文三路1号", "is_default" to isDefault,
            "province_name" to "浙江省", "city_name" to "杭州市", "district_name" to "西湖区")).get("address_id").asString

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

    /** The screen the activity started last, with its extras copied as Android passes them between screens. */
    fun waitForStarted(act: Activity): Intent {
        var started: Intent? = null
        waitFor("a started screen") { started = nextStarted(act); started != null }
        val parcel = Parcel.obtain()
        started!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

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

    /** The text the view [id] of the screen shows. */
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Types [s] into the screen's field [id]. */
    fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /** Types [phone] into the screen's field [phoneField], taps 获取验证码 and answers the code the server sent to the phone. */
    fun smsCode(act: Activity, phoneField: Int, phone: String): String {
        act.type(phoneField, phone)
        act.findViewById<TextView>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode(phone) != null }
        return server.lastSmsCode(phone)!!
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

    /** Taps 相册 in the photo popup shown last and hands the screen the chosen files as the image selector returns them. */
    fun chooseFromAlbum(act: Activity, vararg files: File) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAlbum).performClick()
        val selector = waitForStarted(act)
        shadowOf(act).receiveResult(selector, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", ArrayList(files.map { it.path })))
    }

    /** Taps an image row (which opens the photo chooser), answers as the album does and waits until [uploaded] holds the server's URL. */
    fun pickImage(act: Activity, row: Int, name: String, uploaded: () -> String) {
        act.findViewById<View>(row).performClick()
        pickFromAlbum(act, name)
        waitFor("upload of $name") { uploaded().startsWith(server.baseUrl + "files/") }
    }

    /** Posts a JSON request to the stub server as the app would and answers the envelope's "data" as JSON text. */
    fun post(path: String, body: JSONObject): String {
        val request = okhttp3.Request.Builder().url(server.baseUrl + path)
            .post(okhttp3.RequestBody.create("application/json".toMediaType(), body.toString())).build()
        okhttp3.OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).get("data").toString() }
    }

    /** The intent WeChat starts [screen] with to hand back [resp] (from [content]), with the SDK's token and checksum that its handleIntent checks. */
    fun weChatIntent(screen: Class<out Activity>, resp: BaseResp, content: String): Intent {
        val extras = Bundle()
        resp.toBundle(extras)
        return Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", WeChatSdk.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, WeChatSdk.SDK_INT, "com.tencent.mm"))
    }

    /** The device's fingerprint sensor, with [enrolled] fingerprints (and a key store for the app's fingerprint key). */
    fun fingerprintSensor(enrolled: Int): ShadowFingerprintManager {
        TestKeyStore.install()
        val manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java)
        return Shadow.extract<ShadowFingerprintManager>(manager).apply { setIsHardwareDetected(true); setDefaultFingerprints(enrolled) }
    }

    /** Whether the refresh layout loads more when pulled up (SmartRefreshLayout has no getter for it). */
    fun SmartRefreshLayout.loadMoreOn(): Boolean =
        SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }.getBoolean(this)

    /** What pulling the list up past its end does: the layout calls its load-more listener (its footer animation does not run here). */
    fun pullUp(layout: SmartRefreshLayout) =
        (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }.get(layout) as OnLoadMoreListener)
            .onLoadMore(layout)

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
