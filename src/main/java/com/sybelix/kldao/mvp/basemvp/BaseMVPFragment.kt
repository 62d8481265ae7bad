/*
 * Inflates the subclass layout, creates its presenter and attaches the fragment as the presenter's
 * view, then hands control to subclasses through init. onCreateView must run before any lateinit
 * field is read, because it sets activity, v, xpopupBuilder and presenter; onViewCreated then
 * passes that same inflated view to init. One loading popup at a time is shown and hidden through
 * the shared XPopup builder. onDestroy detaches the presenter and dismisses a showing popup, and
 * onStop hides the soft keyboard.
 */
package com.sybelix.kldao.mvp.basemvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseMVPFragment<V, T : BasePresenter<V>> : RxFragment() {

    protected abstract fun initViewId(): Int

    abstract fun initPresenter(): T

    protected abstract fun init(savedInstanceState: Bundle?, view: View)

    /**
     * 状态栏高度
     */
    val statusBarHeight: Int
        get() {
            // Stays 0 when the platform has no status_bar_height dimen; otherwise 3 px are added,
            // so a 72 px dimen yields 75, unlike the activity's value.
            var result = 0
            val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = this.resources.getDimensionPixelSize(resourceId)
                result += 3
            }
            return result
        }

    /**
     * The JvmName on the getter keeps the property getter from clashing with the explicit
     * getPresenter() on the JVM.
     */
    @get:JvmName("presenterRef") lateinit var presenter: T
    fun getPresenter() = presenter

    lateinit var v: View

    /**
     * The renamed getter avoids clashing with Fragment.getActivity(); the field is filled in
     * onCreateView by a cast that throws if the host is not an RxAppCompatActivity.
     */
    @get:JvmName("activityRef") lateinit var activity: RxAppCompatActivity


    val REQUEST_CODE = 0x64

    val RESULT_CODE = 0xc8

    val SCAN_REQUEST_CODE = 0x96

    val SCAN_RESULT_CODE = 0xfa


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity = getActivity() as RxAppCompatActivity
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        v = inflater.inflate(initViewId(), null)
        xpopupBuilder = XPopup.Builder(activity)
        presenter = initPresenter()
        // The cast is unchecked because V is erased, so a subclass must itself implement V or the
        // mismatch only appears when the presenter uses its view.
        presenter.attach(this as V)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState, v)
    }

    lateinit var xpopupBuilder: XPopup.Builder

    var loadingPopup: BasePopupView? = null

    /**
     * If no popup is showing, a new one is built and shown; otherwise the builder is only
     * reconfigured and nothing new is shown, so the visible popup keeps its old message. isb
     * decides whether an outside tap or Back dismisses it.
     */
    fun bShowLoading(message: String = "",isb:Boolean = false) {
        if (loadingPopup == null || loadingPopup?.isShow != true)
            loadingPopup = xpopupBuilder
                    .dismissOnTouchOutside(isb).dismissOnBackPressed(isb)
                    .hasShadowBg(false).asLoading(message).show()
        else
            xpopupBuilder
                    .dismissOnTouchOutside(isb).dismissOnBackPressed(isb)
                    .hasShadowBg(false).asLoading(message)
    }

    /**
     * Delay is in milliseconds, default 500; does nothing when no popup is showing.
     */
    fun bHideLoading(delay: Long = 500) {
        if (loadingPopup?.isShow == true)
            loadingPopup?.delayDismiss(delay)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's view makes later presenter callbacks see null instead of a
        // destroyed fragment.
        presenter.dettach()
        if (loadingPopup?.isShow == true)
            loadingPopup?.dismiss()
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        /**
         * 获取 InputMethodManager，隐藏软键盘
         */
        val v = activity.window.peekDecorView()
        // peekDecorView returns null before the host window's decor exists, and the hide call is
        // skipped then.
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
            // The bundle is nested under the extra key "bundle", so the target must read it with
            // getBundleExtra("bundle").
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
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with the given code.
        startActivityForResult(intent, code)
    }


    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }
}
