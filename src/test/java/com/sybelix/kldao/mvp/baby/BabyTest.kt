package com.sybelix.kldao.mvp.baby

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.json
import server.obj

/** Helpers of the baby-record screen tests: babies in the server, the crop and result screens, the picker screens' lists. */
abstract class BabyTest : AppTest() {

    /** A baby of the signed-in member in the server's state, returned with its baby_id. */
    fun seedBaby(memberId: Int, vararg fields: Pair<String, Any?>): JsonObject = server.db.insert("babies", "baby_id",
        obj("member_id" to memberId, "name" to "豆豆", "avatar" to "", "background" to "", "sex" to "男", "cardID" to "",
            "birthday" to "2020-06-01", "mobile" to "", "city" to "", "relation" to "妈妈", "blood_type" to "").also { b ->
            fields.forEach { (k, v) -> b.add(k, json(v)) }
        })

    /** Runs the crop screen that the activity started and hands its result back. */
    fun crop(act: Activity) {
        val request = waitForStarted(act)
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request).setup().get()
        shadowOf(act).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Runs [screen] (started by [act] for a result), lets [use] work it, then hands its result back to [act]. */
    fun <T : Activity> resultOf(act: Activity, screen: Class<T>, use: (T) -> Unit) {
        val request = waitForStarted(act)
        val child = Robolectric.buildActivity(screen, request).setup().get()
        use(child)
        waitFor("the result screen to finish") { child.isFinishing }
        shadowOf(act).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** The list of a picker screen (rl_sgbList), laid out. */
    fun rows(act: Activity): RecyclerView {
        val list = act.findViewById<RecyclerView>(R.id.rl_sgbList)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list
    }

    /** Taps a row of a picker screen's list. */
    fun tapRow(act: Activity, position: Int) = row(rows(act), position).findViewById<View>(R.id.ll_item).performClick()
}
