/*
 * Sets up each screen inside onCreate in a fixed order: lock portrait, record the display size,
 * set the layout, create and attach the presenter, then call the subclass init. Because init runs
 * last, subclasses can find views and use the presenter there. Loading popups share one XPopup
 * builder, with at most one tracked popup, which onDestroy dismisses after detaching the
 * presenter. dispatchTouchEvent hides the keyboard when a touch starts outside the focused
 * EditText, and disableAllClick can swallow every touch. onStop also hides the keyboard.
 */
package com.sybelix.kldao.mvp.basemvp

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class BaseMvpActivity<V, T : BasePresenter<V>> : RxAppCompatActivity() {

    protected abstract fun initViewId(): Int

    abstract fun initPresenter(): T

    protected abstract fun init(savedInstanceState: Bundle?)

    /** 状态栏高度*/
    val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            // Returns the raw dimen without the 3 px the fragment adds, or 0 when the dimen is
            // missing.
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    @get:JvmName("presenterRef") lateinit var presenter: T
    fun getPresenter() = presenter

    /**
     * Set to this in onCreate, so subclasses and the helpers below can use it as a Context after
     * that point.
     */
    @get:JvmName("activityRef") lateinit var activity: RxAppCompatActivity
    fun getActivity() = activity

    var widthPixels = 0
    var heightPixels = 0

    val REQUEST_CODE = 0x64

    val SCAN_REQUEST_CODE = 0x96

    val RESULT_CODE = 0xc8

    val SCAN_RESULT_CODE = 0xfa

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity = this
        xpopupBuilder = XPopup.Builder(this@BaseMvpActivity)
        val dm = DisplayMetrics()
        val wm = windowManager
        // Stores the default display's metrics once per onCreate; later size changes do not update
        // these fields.
        wm.defaultDisplay.getMetrics(dm)
        widthPixels = dm.widthPixels
        heightPixels = dm.heightPixels
        // The layout must be set before init so subclasses can look up their views there.
        setContentView(initViewId())
        presenter = initPresenter()
        // The cast is unchecked because V is erased; the subclass must itself implement V.
        presenter.attach(this as V)
        init(savedInstanceState)
    }

    fun initStatusBar(isDarkFont: Boolean, statusBarColor: Int = R.color.gray_f5) {
        // ImmersionBar treats statusBarColor as a color resource id, which is why the default is
        // R.color.gray_f5 rather than a color value.
        ImmersionBar.with(activity)
                .statusBarDarkFont(isDarkFont)
                .statusBarColor(statusBarColor)
                .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dettach()
        if (loadingPopup?.isShow == true)
            // A zero delay dismisses at once, without the 500 ms default of bHideLoading.
            loadingPopup?.delayDismiss(0)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        /**
         * 获取 InputMethodManager，隐藏软键盘
         */
        val v = window.peekDecorView()
        if (null != v) {
            manager.hideSoftInputFromWindow(v.windowToken, 0)
        }

    }


    /**
     * 没有返回码的跳页面
     */
    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtra("bundle", bundle)
        }
        startActivity(intent)
    }

    /**
     * 有返回码的跳页面
     */
    fun openActivityResout(cls: Class<*>, code: Int, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtra("bundle", bundle)
        }
        startActivityForResult(intent, code)
    }

    lateinit var xpopupBuilder: XPopup.Builder

    var loadingPopup: BasePopupView? = null

    fun bShowLoading(message: String = "",isb:Boolean = false) {
        // A new popup is built and shown only when none is showing; otherwise the builder is
        // reconfigured and nothing visible changes. isb decides whether outside taps or Back can
        // dismiss it.
        if (loadingPopup == null || loadingPopup?.isShow != true)
            loadingPopup = xpopupBuilder
                    .dismissOnTouchOutside(isb).dismissOnBackPressed(isb)
                    .hasShadowBg(false).asLoading(message).show()
        else
            xpopupBuilder
                    .dismissOnTouchOutside(isb).dismissOnBackPressed(isb)
                    .hasShadowBg(false).asLoading(message)
    }

    fun bHideLoading(delay: Long = 500) {
        if (loadingPopup?.isShow == true)
            loadingPopup?.delayDismiss(delay)
    }

    /**
     * When true, dispatchTouchEvent consumes every event without dispatching it, so no view in the
     * activity receives touches.
     */
    var disableAllClick: Boolean = false


    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }


    /**
     * 点击EditText收起键盘
     *
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, so the keyboard hides once per gesture, at its start.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                // v is non-null here because isShouldHideKeyboard returns false for null.
                val token = v!!.windowToken
                hideKeyboard(token)
            }
        }
        // 屏幕是否点击禁用
        return if (!disableAllClick) super.dispatchTouchEvent(ev) else disableAllClick
        // 必不可少，否则所有的组件都不会有TouchEvent了
    }

    /**
     * 触点是否落在当前获取焦点的 EditText 之外
     *
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            // The box is in window coordinates and the touch point is compared against it; edges
            // are exclusive. Example: left 20, top 100, size 200×50 gives 20<x<220, 100<y<150, so
            // a touch at (230, 120) or at x=20 counts as outside and returns true.
            v.getLocationInWindow(l)
            val left: Int = l.get(0)
            val top: Int = l.get(1)
            val bottom: Int = top + v.getHeight()
            val right: Int = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // A null focus or a non-EditText focus never triggers hiding.
        return false
    }

    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses HIDE_NOT_ALWAYS, unlike the 0 flag of the no-argument hideKeyboard; a null
            // token does nothing.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }
}
