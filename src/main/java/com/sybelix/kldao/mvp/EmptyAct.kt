/*
 * Screen that pads a spacer to the status bar height, loads a background and a centre logo with
 * Glide, and runs two kinds of looping animation. alpha() posts a Runnable to a Handler. The
 * Runnable reposts itself and fades tvTOP in and out in turn, and onDestroy removes it so the loop
 * stops. Three star views each run an endless linear CircleAnimation, built from half the layout
 * height of the matching ivRound view, with durations of 5, 7.5 and 10 seconds.
 */
package com.sybelix.kldao.mvp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.view.CircleAnimation

class EmptyAct : BaseActivity() {

    override fun initViewId(): Int {
        return R.layout.act_empty

    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)

        //解决沉浸式系统状态通知高度问题
        val params = findViewById<View>(R.id.vStateBar).layoutParams as LinearLayout.LayoutParams
        // Sets the spacer to statusBarHeight, so the content below it is pushed down by exactly
        // that amount.
        params.height = statusBarHeight
        findViewById<View>(R.id.vStateBar).layoutParams = params

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        Glide.with(getActivity()).load(R.mipmap.welcome).into(findViewById<ImageView>(R.id.ivBG))
        Glide.with(getActivity()).load(R.mipmap.logo)
            .into(findViewById<RoundedImageView>(R.id.ivCenter))


        //渐变动画
        alpha()

        // The value passed is half the ivRound view's layout height, e.g. a 200 px ring gives 100.
        // This relies on a fixed height in the layout XML, since MATCH_PARENT (-1) would give 0
        // and WRAP_CONTENT (-2) would give -1.
        findViewById<RoundedImageView>(R.id.ivStar1).startAnimation(
            CircleAnimation(findViewById<RoundedImageView>(R.id.ivRound1).layoutParams.height / 2)
                .apply {
                    duration = 5 * 1000L
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                })
        findViewById<RoundedImageView>(R.id.ivStar2).startAnimation(
            CircleAnimation(findViewById<RoundedImageView>(R.id.ivRound2).layoutParams.height / 2)
                .apply {
                    duration = 7500
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                })
        findViewById<RoundedImageView>(R.id.ivStar3).startAnimation(
            CircleAnimation(findViewById<RoundedImageView>(R.id.ivRound3).layoutParams.height / 2)
                .apply {
                    duration = 10 * 1000L
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                })


    }

    /**
     * 渐变动画
     */
    fun alpha() {
        val show = AlphaAnimation(0f, 1f).apply {
            duration = 1500L //设置动画持续时间
            fillAfter = true //设置动画的最后一帧是否保留在界面上
        }

        val hide = AlphaAnimation(1f, 0f).apply {
            duration = 1500L //设置动画持续时间
            fillAfter = true //设置动画的最后一帧是否保留在界面上
        }

        // Captured by the Runnable and flipped after each run, so the first run (1500 ms after
        // alpha()) fades tvTOP in, the next fades it out, and so on.
        var isVisible = true
        r = object : Runnable {
            override fun run() {
                if (isVisible) {
                    findViewById<TextView>(R.id.tvTOP).startAnimation(show)
                } else {
                    findViewById<TextView>(R.id.tvTOP).startAnimation(hide)
                }
                isVisible = !isVisible
                // Reposts with the same 1500 ms as the fade length, so each fade starts as the
                // last one ends; only onDestroy stops the loop.
                handler.postDelayed(this, 1500)
            }
        }
        handler.postDelayed(r as Runnable, 1500)
    }

    var r: Runnable? = null
    /**
     * Created while the activity is constructed, from that thread's Looper; the !! throws if the
     * thread has none.
     */
    val handler = Handler(Looper.myLooper()!!)
    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending post of r; without this the loop would keep running against the
        // destroyed activity's views.
        if (r != null) handler.removeCallbacks(r!!)


    }
}
