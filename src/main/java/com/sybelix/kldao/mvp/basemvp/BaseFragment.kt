/*
 * Fragment counterpart of BaseActivity. onCreateView caches the host activity, inflates
 * initViewId() and creates the popup builder. onViewCreated then passes that view to the
 * subclass's init(). The loading popup, keyboard hiding and activity launching behave as in the
 * activity version. The keyboard hiding and the window it uses go through the cached host
 * activity.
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

abstract class BaseFragment: RxFragment() {
    lateinit var v: View
    var loadingPopup: BasePopupView? = null
    /**
     * JvmName keeps this getter from clashing with Fragment's own getActivity().
     */
    @get:JvmName("activityRef") lateinit var activity: RxAppCompatActivity
    lateinit var xpopupBuilder: XPopup.Builder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the host is missing or is not an RxAppCompatActivity.
        activity = getActivity() as RxAppCompatActivity
        // Inflated without a parent, so the root's layout params from XML get no parent to apply
        // them.
        v = inflater.inflate(initViewId(), null)
        xpopupBuilder = XPopup.Builder(activity)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the cached v, which is the same view returned by onCreateView.
        init(savedInstanceState, v)
    }

    fun bShowLoading(message: String = "", isb: Boolean = false) {
        if (loadingPopup != null) {
            // While visible, the newly built popup is discarded and the old message stays.
            if (loadingPopup!!.isShow) {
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
     * Delay in milliseconds; no effect when nothing is showing.
     */
    fun bHideLoading(time: Long = 500) {
        if (loadingPopup != null) {
            if (loadingPopup!!.isShow) {
                loadingPopup!!.delayDismiss(time)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A popup left visible is dismissed with the fragment.
        if (loadingPopup != null) {
            if (loadingPopup!!.isShow) {
                loadingPopup!!.dismiss()
            }
        }
    }

    protected abstract fun initViewId(): Int
    protected abstract fun init(savedInstanceState: Bundle?, v: View)

    fun hideKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the host activity's window. If its decor view is not created yet, nothing happens.
        val v = activity.window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            // Read in the target with getBundleExtra("bundle").
            intent.putExtra("bundle", bundle)
        }
        startActivity(intent)
    }

    fun openActivityResout(cls: Class<*>, code: Int, bundle: Bundle? = null) {
        val intent = Intent(activity, cls)
        if (bundle != null) {
            intent.putExtra("bundle", bundle)
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with code.
        startActivityForResult(intent, code)
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard when the fragment stops.
        hideKeyboard()
    }
}
