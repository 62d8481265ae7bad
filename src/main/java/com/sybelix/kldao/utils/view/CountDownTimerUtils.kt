/*
 * Drives the verification-code button: a 60-second countdown that ticks each second. While it
 * runs, the TextView is disabled and shows the remaining seconds; at the end it is re-enabled with
 * its label restored. The caller must call start().
 */
package com.sybelix.kldao.utils.view

import android.content.Context
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sybelix.kldao.R

/**
 * @desc 验证码倒计时逻辑
 */
class CountDownTimerUtils(val mTextView: TextView, val context: Context) :
    CountDownTimer(60000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        mTextView.isClickable = false
        mTextView.text = (millisUntilFinished / 1000).toString() + "S "
        val spannableString = SpannableString(mTextView.text.toString())
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.theme
            )
        )
        // The theme color covers the first three characters, e.g. 59000 ms gives "59S " with "59S"
        // colored; at 9 s the text "9S " is colored whole.
        spannableString.setSpan(colorSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mTextView.text = spannableString
    }


    override fun onFinish() {
        mTextView.isClickable = true
        mTextView.text = "获取验证码"
    }

}
