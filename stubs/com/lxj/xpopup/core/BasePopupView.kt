// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served by any registry here): a popup
// whose layout is inflated into the popup view itself and shown over the activity in a full-screen
// transparent Dialog, closed by dismiss(), by a tap outside or by Back as its PopupInfo allows.
package com.lxj.xpopup.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.animator.PopupAnimator
import kotlin.math.min

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    /**
     * The rules given by the builder; a popup shown without a builder keeps the defaults.
     */
    var popupInfo: PopupInfo = PopupInfo()
        internal set

    /**
     * True from show() until the popup is dismissed.
     */
    var isShow: Boolean = false
        private set

    private var created = false
    private var dialog: Dialog? = null
    private val dismissHandler = Handler(Looper.getMainLooper())
    private val dismissTask = Runnable { dismiss() }

    /**
     * Holds the inflated layout, sized by getPopupWidth/Height and capped by getMaxWidth/Height.
     */
    internal val popupContentView: FrameLayout = ContentFrame()

    protected open fun getImplLayoutId(): Int = 0

    /**
     * Runs once, on the first show, after the layout is inflated.
     */
    protected open fun onCreate() {}

    protected open fun onShow() {}

    protected open fun onDismiss() {}

    /**
     * 0 means the content wraps its layout.
     */
    protected open fun getPopupWidth(): Int = 0

    protected open fun getPopupHeight(): Int = 0

    /**
     * 0 means no limit beyond the screen.
     */
    protected open fun getMaxWidth(): Int = popupInfo.maxWidth

    protected open fun getMaxHeight(): Int = 0

    protected open fun getPopupAnimator(): PopupAnimator = PopupAnimator()

    internal open fun popupGravity(): Int = Gravity.CENTER

    internal open fun fillsWidth(): Boolean = false

    fun show(): BasePopupView {
        if (isShow) return this
        val activity = findActivity(context) ?: return this
        if (!created) {
            created = true
            addView(popupContentView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, popupGravity()))
            // The content takes its own clicks, so only taps on the shade around it reach this view.
            popupContentView.isClickable = true
            setOnClickListener {
                if (popupInfo.dismissOnTouchOutside) dismiss()
            }
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, true)
            }
            onCreate()
        }
        setBackgroundColor(if (popupInfo.hasShadowBg) Color.argb(0x7f, 0, 0, 0) else Color.TRANSPARENT)
        (parent as? ViewGroup)?.removeView(this)
        val popupDialog = PopupDialog(activity)
        popupDialog.setContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        popupDialog.setCancelable(false)
        popupDialog.setCanceledOnTouchOutside(false)
        dialog = popupDialog
        isShow = true
        popupDialog.show()
        onShow()
        return this
    }

    fun dismiss() {
        dismissHandler.removeCallbacks(dismissTask)
        val popupDialog = dialog ?: return
        dialog = null
        isShow = false
        // A destroyed activity has already taken the dialog's window away.
        if (popupDialog.ownerActivity?.isDestroyed != true) popupDialog.dismiss()
        onDismiss()
    }

    /**
     * Dismisses after delay milliseconds; 0 dismisses at once.
     */
    fun delayDismiss(delay: Long) {
        dismissHandler.removeCallbacks(dismissTask)
        if (delay <= 0) dismiss() else dismissHandler.postDelayed(dismissTask, delay)
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private inner class PopupDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
        @Suppress("OVERRIDE_DEPRECATION")
        override fun onBackPressed() {
            if (popupInfo.dismissOnBackPressed) this@BasePopupView.dismiss()
        }
    }

    private inner class ContentFrame : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(
                sizeSpec(MeasureSpec.getSize(widthMeasureSpec), getPopupWidth(), getMaxWidth(), fillsWidth()),
                sizeSpec(MeasureSpec.getSize(heightMeasureSpec), getPopupHeight(), getMaxHeight(), false)
            )
        }

        private fun sizeSpec(available: Int, size: Int, max: Int, fill: Boolean): Int {
            val cap = if (max > 0) min(available, max) else available
            return when {
                size > 0 -> MeasureSpec.makeMeasureSpec(min(size, cap), MeasureSpec.EXACTLY)
                fill -> MeasureSpec.makeMeasureSpec(cap, MeasureSpec.EXACTLY)
                else -> MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST)
            }
        }
    }
}
