package com.sybelix.kldao.mvp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.utils.app.MyConstant
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Helpers of the team screens' tests: list rows, the picker dialogs and the album picker's answer.

/** The extras a screen was started with (the app puts them in the "bundle" extra). */
val Intent.bundle: Bundle get() = getBundleExtra("bundle")!!

/** The row view at [pos] of a list, laid out as the screen would show it. */
fun rowAt(list: RecyclerView, pos: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, list.measuredWidth, list.measuredHeight)
    return list.findViewHolderForAdapterPosition(pos)!!.itemView
}

fun <T : View> viewsOf(root: View, cls: Class<T>): List<T> = when {
    cls.isInstance(root) -> listOf(cls.cast(root)!!)
    root is ViewGroup -> (0 until root.childCount).flatMap { viewsOf(root.getChildAt(it), cls) }
    else -> emptyList()
}

/** Turns the wheels of the picker dialog shown last to [values] and presses its submit button. */
fun pickInDialog(vararg values: Int) {
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    val wheels = viewsOf(root, NumberPicker::class.java)
    values.forEachIndexed { i, v -> wheels[i].value = v }
    viewsOf(root, Button::class.java).last().performClick()
}

/** Writes a small real picture and hands it to the screen as the album picker answers (`select_result`). */
fun pickFromAlbum(screen: Activity, vararg names: String) {
    val paths = names.map { name ->
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        image.setRGB(3, 3, 0xff0000)
        ImageIO.write(image, "png", file)
        file.path
    }
    val data = Intent().putStringArrayListExtra("select_result", ArrayList(paths))
    Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(screen, MyConstant.RESULT_ALBUM_IMAGE, Activity.RESULT_OK, data)
}
