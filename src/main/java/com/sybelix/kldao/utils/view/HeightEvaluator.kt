/*
 * Animates a ViewHeight by linear interpolation: fraction 0.25 from 100 to 300 gives 100 + 0.25 ×
 * 200 = 150, converted with MathUtil.getInt.
 */
package com.sybelix.kldao.utils.view

import android.animation.TypeEvaluator
import com.sybelix.kldao.utils.tools.MathUtil

/**
 * @desc 类型估值器
 */
class HeightEvaluator : TypeEvaluator<ViewHeight> {
    override fun evaluate(fraction: Float, starHight: ViewHeight, endHight: ViewHeight): ViewHeight {
        val start = starHight.height
        val end = endHight.height
        val number = start + (fraction * (end - start))
        return ViewHeight(MathUtil.getInt(number))
    }
}
