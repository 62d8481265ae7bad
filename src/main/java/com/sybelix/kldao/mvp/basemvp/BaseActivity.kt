/*
 * Base for this app's activities. onCreate locks portrait, keeps a self reference, builds the
 * popup builder and reads the screen size, then inflates initViewId() and calls init(). Subclasses
 * can rely on these fields inside init(). A single loadingPopup is shared by bShowLoading,
 * bHideLoading and onDestroy. Touch dispatch hides the keyboard when a tap lands outside the
 * focused EditText, and can block all touches. The open helpers attach extras under the key
 * "bundle".
 */
package com.sybelix.kldao.mvp.basemvp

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

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * JvmName renames the property getter so it does not clash with the getActivity() declared
     * below.
     */
    @get:JvmName("activityRef") lateinit var activity: RxAppCompatActivity//当前类的实例
    fun getActivity() = activity
    //请求值  对应发起请求和返回请求的KEY
    val REQUEST_CODE = 100
    /**
     * Paired with SCAN_RESULT_CODE for the scan flow, next to the generic REQUEST_CODE/RESULT_CODE
     * pair.
     */
    val SCAN_REQUEST_CODE = 150
    val RESULT_CODE = 200
    val SCAN_RESULT_CODE = 250
    /**
     * Stays null until the first bShowLoading call.
     */
    var loadingPopup: BasePopupView? = null
    lateinit var xpopupBuilder: XPopup.Builder
    var widthPixels = 0//屏幕宽度
    var heightPixels = 0//屏幕高度

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 竖屏 显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity = this
        xpopupBuilder = XPopup.Builder(activity)
        val dm = DisplayMetrics()
        // The size is read once here and never refreshed afterwards.
        windowManager.defaultDisplay.getMetrics(dm)
        widthPixels = dm.widthPixels
        heightPixels = dm.heightPixels
        // The layout is set before init() so subclasses can look up views there.
        setContentView(initViewId())
        init(savedInstanceState)
    }

    //获取状态栏高度
    val statusBarHeight: Int
        get() {
            var result = 0
            // getIdentifier returns 0 when the resource does not exist, so the result then stays
            // 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * color is passed as a color resource id; true for boolean gives dark status bar text.
     */
    fun initStatusBar(boolean: Boolean,color: Int = R.color.theme) {
        //初始化状态栏
        ImmersionBar.with(activity)
                .statusBarDarkFont(boolean)
                .statusBarColor(color)
                .init()
    }

    /**
     * 弹框等待信息
     *
     * @param message 提示语
     * @param isb     点击背景是否 可以推出对话框
     */
    fun bShowLoading(message: String = "", isb: Boolean = false) {
        // While a popup is visible, the view built below is neither shown nor stored, so the
        // visible popup keeps its old message. Otherwise a new popup replaces the reference.
        if (loadingPopup != null) {
            if ((loadingPopup as BasePopupView).isShow) {
                xpopupBuilder
                        .dismissOnTouchOutside(isb)
                        .dismissOnBackPressed(isb)
                        .hasShadowBg(false)
                        .asLoading(message)
            } else {
                loadingPopup = xpopupBuilder
                        .dismissOnTouchOutside(isb)
                        .dismissOnBackPressed(isb)
                        .hasShadowBg(false)
                        .asLoading(message)
                        .show()
            }
        } else {
            loadingPopup = xpopupBuilder
                    .dismissOnTouchOutside(isb)
                    .dismissOnBackPressed(isb)
                    .hasShadowBg(false)
                    .asLoading(message)
                    .show()
        }
    }

    /**
     * time is the delay in milliseconds before dismissing. Nothing happens if no popup is showing.
     */
    fun bHideLoading(time: Long = 500) {
        if (loadingPopup != null) {
            if ((loadingPopup as BasePopupView).isShow) {
                (loadingPopup as BasePopupView).delayDismiss(time)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a still-visible popup when the activity is destroyed.
        if (loadingPopup != null) {
            if ((loadingPopup as BasePopupView).isShow) {
                (loadingPopup as BasePopupView).dismiss()
            }
        }
    }

    protected abstract fun initViewId(): Int
    abstract fun init(savedInstanceState: Bundle?)


    /**
     * While true, dispatchTouchEvent consumes every event without passing it on, so no view
     * reacts.
     */
    var disableAllClick = false
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The check runs once per gesture, on the first finger down.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                // v is non-null here because isShouldHideKeyboard returns false for null.
                hideKeyboard(v!!.windowToken)
            }
        }
        return if (disableAllClick) disableAllClick else super.dispatchTouchEvent(ev)
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView gives null before the decor view exists, and then nothing is hidden.
        val v = window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * 焦点在输入框上且点击位置在输入框之外时返回 true
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            // The bounds are strict. For example, an EditText at left 0, top 100, width 300,
            // height 50: a tap at (150,120) gives false, while a tap at (150,200) or on the edge
            // y=100 gives true.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            // Does nothing when token is null.
            val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //bundle是Intent后面携带的数据
    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            // The target must read the extra with getBundleExtra("bundle").
            intent.putExtra("bundle", bundle)
        }
        startActivity(intent)
    }

    //为请求码code设定 在startActivityForResult返回时可以根据这个code类判断
    fun openActivityResult(cls: Class<*>, code: Int, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtra("bundle", bundle)
        }
        // code comes back in onActivityResult, where it can be compared with REQUEST_CODE or
        // SCAN_REQUEST_CODE.
        startActivityForResult(intent, code)
    }

    override fun onStop() {
        super.onStop()
        // Keeps the keyboard from staying up once the screen is no longer visible.
        hideKeyboard()
    }
}
