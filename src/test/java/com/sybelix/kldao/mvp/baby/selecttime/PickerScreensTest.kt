/*
 * Launches RelationshipAct and SelectTimeAct directly and checks the rows each shows and which row
 * is marked. It also checks the result code and extras each returns after a tap, or after back for
 * RelationshipAct.
 */
package com.sybelix.kldao.mvp.baby.selecttime

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.baby.BabyTest
import com.sybelix.kldao.mvp.baby.relationship.RelationshipAct
import com.sybelix.kldao.utils.tools.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The two picker screens that return their choice with result code 3333. */
class PickerScreensTest : BabyTest() {

    /**
     * Positions of the rows whose tv_view is visible, that is, the rows marked as the current
     * choice.
     */
    private fun marked(list: RecyclerView) = (0 until list.adapter!!.itemCount)
        .filter { row(list, it).findViewById<View>(R.id.tv_view).visibility == View.VISIBLE }

    @Test
    fun relationshipReturnsTheTappedRelationOrNothingOnBack() {
        val act = launch(RelationshipAct::class.java).get()
        val list = rows(act)
        // Eight relations in this order; tapping index 4 returns "叔叔" under "name".
        assertEquals(listOf("爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨", "伯父", "伯母"), texts(list))
        tapRow(act, 4)
        assertEquals(3333, shadowOf(act).resultCode)
        assertEquals("叔叔", shadowOf(act).resultIntent.getStringExtra("name"))
        val back = launch(RelationshipAct::class.java).get()
        back.findViewById<View>(R.id.ivBack).performClick()
        // Back returns RESULT_CANCELED, not 3333.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
    }

    /**
     * Passes two shooting dates under "data", the selected position under "possion" and a custom
     * date under "dyTime".
     */
    private fun open(possion: Int) = launch(SelectTimeAct::class.java, Bundle().apply {
        putStringArrayList("data", arrayListOf("2026-03-01", "2026-03-05"))
        putInt("possion", possion)
        putString("dyTime", "2025-12-24")
    }).get()

    @Test
    fun selectTimeOffersShootingTimesTodayAndACustomDate() {
        val today = DateUtils.getDate(DateUtils.PATTERN_YMD)
        val act = open(1)
        val list = rows(act)
        // Four rows, each a label and a date: the two shooting dates, today, and the custom date
        // from dyTime.
        assertEquals(listOf("拍摄时间", "2026-03-01", "拍摄时间", "2026-03-05", "当前时间", today, "自定义时间", "2025-12-24"), texts(list))
        // possion 1 marks row 1, the second shooting date.
        assertEquals(listOf(1), marked(list))
        tapRow(act, 2)
        val result = shadowOf(act).resultIntent
        // Tapping today's row returns possion -1 and an empty dyTime.
        assertEquals(listOf(3333, today, -1, ""), listOf(shadowOf(act).resultCode, result.getStringExtra("time"),
            result.getIntExtra("possion", 0), result.getStringExtra("dyTime")))

        val custom = open(-2)
        // possion -2 marks the custom-date row, index 3.
        assertEquals(listOf(3), marked(rows(custom)))
        tapRow(custom, 3)
        pickInDialog(2026, 2, 14)
        val chosen = shadowOf(custom).resultIntent
        // A custom date comes back as both time and dyTime, with possion -2.
        assertEquals(listOf("2026-02-14", -2, "2026-02-14"),
            listOf(chosen.getStringExtra("time"), chosen.getIntExtra("possion", 0), chosen.getStringExtra("dyTime")))
    }
}
