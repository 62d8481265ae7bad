/*
 * Drives the mine tab of MainAct under Robolectric against the server object. openMine signs in
 * when asked, launches MainAct, switches to the tab and waits for the profile to appear, and click
 * turns a view click into the Intent it started. Tests seed rows in server.db before opening, then
 * check the header text, clipboard and banner, the screen each menu row starts and its extras, and
 * the signed-out routing to LoginAct. They also check the header-background upload from the album
 * and the hotline call. The two nested providers answer the album query, one with a file path and
 * one without, and both read the shared picture file.
 */
package com.sybelix.kldao.mvp.main.mine

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.activity.achievement.AchievementAct
import com.sybelix.kldao.mvp.activity.address.AddressAct
import com.sybelix.kldao.mvp.activity.beikedetailed.BKDetailedAct
import com.sybelix.kldao.mvp.activity.feedback.FeedbackAct
import com.sybelix.kldao.mvp.activity.jifen.ShiGuangBiAct
import com.sybelix.kldao.mvp.activity.myinfor.MyInforAct
import com.sybelix.kldao.mvp.activity.myprize.MyPrizeiAct
import com.sybelix.kldao.mvp.activity.opinion.OpinionAct
import com.sybelix.kldao.mvp.activity.registrationd.RegistrationdAct
import com.sybelix.kldao.mvp.activity.teamadministration.TeamAdministrationAct
import com.sybelix.kldao.mvp.activity.userinformation.UserInformationAct
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.mvp.mine.my_activity.MyActivityAct
import com.sybelix.kldao.mvp.mine.my_data.MyDataAct
import com.sybelix.kldao.mvp.mine.my_head.MyHeadAct
import com.sybelix.kldao.mvp.video.user_home.UserHomeAct
import com.sybelix.kldao.utils.app.MyConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.day
import server.obj
import java.io.File

class MineFragmentTest : AppTest() {

    /** The picked picture as the media store answers for it: its file path in the DATA column. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers one row holding picture.path, whatever its uri, projection or
         * selection, so the upload flow gets a file that exists and has content.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture.path)) }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are not expected: insert returns null, and delete and update report zero rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** A picture from a provider that names it but gives no file path (no DATA column), as document providers answer. */
    class PathlessPictures : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only DISPLAY_NAME is offered, so a lookup of the DATA column finds nothing;
         * aPickedPictureWithoutAFilePathIsNotUploaded relies on that.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("background.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Created on first use and then shared by every test in the class and by both providers,
         * which are nested rather than inner and so cannot reach a test instance. The 64 bytes run
         * from 0 to 63, so the file is never empty.
         */
        val picture: File by lazy { File.createTempFile("background", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) } }
    }

    /**
     * Set by openMine; every helper below reads views through it, so openMine must run first.
     */
    private lateinit var main: MainAct

    /**
     * executePendingTransactions attaches the tab's fragment at once so its views can be found.
     * When signed in, the wait ends only once tvDepartment starts with the ID label, which means
     * the profile has been filled in.
     */
    private fun openMine(signedIn: Boolean = true) {
        if (signedIn) signIn()
        main = launch(MainAct::class.java).get()
        main.findViewById<View>(R.id.ll_mine).performClick()
        main.supportFragmentManager.executePendingTransactions()
        if (signedIn) waitFor("profile") { text(R.id.tvDepartment).startsWith("岛民ID") }
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Returns the Intent the click started; the !! fails the test when the click started nothing.
     */
    private fun click(id: Int): Intent {
        main.findViewById<View>(id).performClick()
        return nextStarted(main)!!
    }

    @Test
    fun headerShowsTheProfileCountsAndBanner() {
        // Member 4 follows one member and is followed by two, has no moments and has one check-in
        // with time 90. The header is expected to show following 1, fans 2, moments 0, and 1 and
        // 90 for the check-in figures.
        server.db.insert("follows", "follow_id", obj("member_id" to 4, "followed_id" to 1))
        server.db.insert("follows", "follow_id", obj("member_id" to 2, "followed_id" to 4))
        server.db.insert("follows", "follow_id", obj("member_id" to 3, "followed_id" to 4))
        server.db.insert("signs", "sign_id", obj("member_id" to 4, "activity_id" to 1, "date" to day(), "time" to 90))
        openMine()
        // The header is expected to show the last members row's nickname next to ID 4.
        val member = server.rows("members").last()
        assertEquals(member.get("nickname").asString, text(R.id.tvName))
        assertEquals("岛民ID:4 复制", text(R.id.tvDepartment))
        // Clicking the ID line copies only the number to the clipboard, without the label or the
        // copy text.
        main.findViewById<View>(R.id.tvDepartment).performClick()
        val clipboard = main.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("4", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(listOf("1", "2", "0"), listOf(text(R.id.tv_guanzhuNum), text(R.id.tv_fensiNum), text(R.id.tv_dongtaiNum)))
        assertEquals(listOf("1", "90"), listOf(text(R.id.tvIntegral), text(R.id.tvFans)))
        val banner = main.findViewById<XBanner>(R.id.xbanner).getChildAt(0) as ViewPager
        // The pager is expected to hold one page per banners row whose place is mine.
        assertEquals(server.rows("banners").count { it.get("place").asString == "mine" }, banner.adapter!!.count)
    }

    @Test
    fun eachMenuEntryOpensItsScreen() {
        openMine()
        // Each view is clicked in turn and must start the mapped activity. The resource entry name
        // is the assertion message, so a failure names the view. Both llUser and llNotice lead to
        // MyDataAct.
        val screens = mapOf(R.id.rivHead to MyHeadAct::class.java, R.id.llUser to MyDataAct::class.java, R.id.llNotice to MyDataAct::class.java,
            R.id.llMyDate to TeamAdministrationAct::class.java, R.id.llModifyPass to FeedbackAct::class.java, R.id.llModifyTel to OpinionAct::class.java,
            R.id.llMyVideo to MyPrizeiAct::class.java, R.id.llServiceTel to AddressAct::class.java, R.id.llMyCollect to RegistrationdAct::class.java,
            R.id.llMyCircle to BKDetailedAct::class.java, R.id.llActivity to MyActivityAct::class.java, R.id.ll_shiguang to ShiGuangBiAct::class.java,
            R.id.llAchievement to AchievementAct::class.java)
        for ((id, cls) in screens) assertEquals(main.resources.getResourceEntryName(id), cls.name, click(id).component!!.className)
        // texts of each row must be exactly a one-element list holding the given label, so an
        // extra or missing text also fails.
        val labels = mapOf(R.id.llFollow to "我的主页", R.id.llNotice to "个人资料", R.id.llMyDate to "我的团队", R.id.llModifyPass to "常见问题",
            R.id.llModifyTel to "意见反馈", R.id.llMyVideo to "中奖记录", R.id.llServiceTel to "地址管理", R.id.llMyCollect to "我的订单",
            R.id.llMyCircle to "我的钱包")
        for ((id, label) in labels) assertEquals(listOf(label), texts(main.findViewById(id)))
        // These two rows pass the signed-in member's ID as the string "4" under team_member_id.
        for ((id, cls) in mapOf(R.id.llFollow to UserInformationAct::class.java, R.id.ll_dongtai to MyInforAct::class.java)) {
            val next = click(id)
            assertEquals(cls.name, next.component!!.className)
            assertEquals("4", next.bundle.getString("team_member_id"))
        }
        // Both counts open UserHomeAct; the int extra type is 0 for the following row and 1 for
        // the fans row.
        for ((id, type) in mapOf(R.id.ll_guanzhu to 0, R.id.ll_fensi to 1)) {
            val next = click(id)
            assertEquals(UserHomeAct::class.java.name, next.component!!.className)
            assertEquals(type, next.bundle.getInt("type"))
        }
    }

    @Test
    fun signedOutTheMenuLeadsToSignIn() {
        // Without sign-in, the name shows the signed-out label and ll_dongtai still opens
        // MyInforAct, while the four other listed rows all start LoginAct.
        openMine(signedIn = false)
        assertEquals("未登录", text(R.id.tvName))
        assertEquals(MyInforAct::class.java.name, click(R.id.ll_dongtai).component!!.className)
        for (id in listOf(R.id.rivHead, R.id.llUser, R.id.llMyVideo, R.id.llActivity))
            assertEquals(LoginAct::class.java.name, click(id).component!!.className)
    }

    /** Picks the header background from the album, which answers with [uri]. */
    private fun pickHeaderBackground(uri: String) {
        // Camera and storage permissions are granted before the tab opens. tvAlbum is then taken
        // from the newest dialog, and it must start ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openMine()
        main.findViewById<View>(R.id.iv_photo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAlbum).performClick()
        val pick = waitForStarted(main)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The result carries only the uri, so what follows depends on the provider registered for
        // that uri's authority.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
    }

    @Test
    fun pickedHeaderBackgroundIsUploadedAndSaved() {
        // Registers Pictures under the authority pictures.test, so the picked uri resolves to
        // picture's path.
        Robolectric.setupContentProvider(Pictures::class.java, "pictures.test")
        pickHeaderBackground("content://pictures.test/1")
        val me = { member(4) }
        // There are two waits, in order. First, member 4's stored background must become a file
        // URL on the server. Then MyConstant.myInfo must hold the same value, which shows the
        // profile was read again after the save.
        waitFor("background saved") { me().get("background").asString.startsWith(server.baseUrl + "files/") }
        waitFor("profile reloaded") { MyConstant.myInfo.member.background == me().get("background").asString }
    }

    @Test
    fun aPickedPictureWithoutAFilePathIsNotUploaded() {
        // With no DATA column the picked uri gives no path, and member 4 is expected to keep an
        // empty background.
        Robolectric.setupContentProvider(PathlessPictures::class.java, "pathless.test")
        pickHeaderBackground("content://pathless.test/1")
        assertEquals("", member(4).get("background").asString)
    }

    @Test
    fun hotlinePopupCallsTheNumber() {
        // Runs signed out. After CALL_PHONE is granted, tvCall must start ACTION_CALL for the very
        // number the popup shows, and then close the popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        openMine(signedIn = false)
        main.findViewById<View>(R.id.ll_call).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("13000000000", popup.findViewById<TextView>(R.id.tvTel).text.toString())
        popup.findViewById<View>(R.id.tvCall).performClick()
        val call = waitForStarted(main)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13000000000", call.dataString)
        assertTrue(!popup.isShowing)
    }
}
