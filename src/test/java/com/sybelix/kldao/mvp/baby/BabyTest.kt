package com.sybelix.kldao.mvp.baby

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.json
import server.obj
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Helpers of the baby-record screen tests: babies and records in the server, pictures, pickers and result screens. */
abstract class BabyTest : AppTest() {

    /** A baby of the signed-in member in the server's state, returned with its baby_id. */
    fun seedBaby(memberId: Int, vararg fields: Pair<String, Any?>): JsonObject = server.db.insert("babies", "baby_id",
        obj("member_id" to memberId, "name" to "豆豆", "avatar" to "", "background" to "", "sex" to "男", "cardID" to "",
            "birthday" to "2020-06-01", "mobile" to "", "city" to "", "relation" to "妈妈", "blood_type" to "").also { b ->
            fields.forEach { (k, v) -> b.add(k, json(v)) }
        })

    /** A real image file, as the camera or the album would give. */
    fun imageFile(name: String, width: Int = 64, height: Int = 48): File {
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) img.setRGB(x, y, (x * 4 shl 16) or (y * 5 shl 8) or 0x40)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ImageIO.write(img, "jpg", file)
        return file
    }

    /** Taps 相册 in the photo popup shown last and hands the screen the chosen files as the image selector returns them. */
    fun chooseFromAlbum(act: Activity, vararg files: File) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAlbum).performClick()
        val selector = waitForStarted(act)
        shadowOf(act).receiveResult(selector, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", ArrayList(files.map { it.path })))
    }

    /** Runs the crop screen that the activity started and hands its result back. */
    fun crop(act: Activity) {
        val request = waitForStarted(act)
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request).setup().get()
        shadowOf(act).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** The screen the activity started last, with its extras copied as Android passes them between screens. */
    fun waitForStarted(act: Activity): Intent {
        var started: Intent? = null
        waitFor("a started screen") { started = nextStarted(act); started != null }
        val parcel = Parcel.obtain()
        started!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /** Runs [screen] (started by [act] for a result), lets [use] work it, then hands its result back to [act]. */
    fun <T : Activity> resultOf(act: Activity, screen: Class<T>, use: (T) -> Unit) {
        val request = waitForStarted(act)
        val child = Robolectric.buildActivity(screen, request).setup().get()
        use(child)
        waitFor("the result screen to finish") { child.isFinishing }
        shadowOf(act).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Sets the wheels of the picker dialog shown last to [values] (left to right) and presses 确定. */
    fun pick(vararg values: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = views(root).filterIsInstance<NumberPicker>()
        values.forEachIndexed { i, v -> wheels[i].value = v }
        views(root).filterIsInstance<Button>().first { it.text == "确定" }.performClick()
    }

    /** The list of a picker screen (rl_sgbList), laid out. */
    fun rows(act: Activity): RecyclerView {
        val list = act.findViewById<RecyclerView>(R.id.rl_sgbList)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list
    }

    /** Taps a row of a picker screen's list. */
    fun tapRow(act: Activity, position: Int) =
        rows(act).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ll_item).performClick()

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
