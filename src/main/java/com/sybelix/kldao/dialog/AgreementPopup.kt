/*
 * Shows a centered popup that tapping outside or pressing back cannot close, with a title and a
 * WebView holding either rules text or the user agreement. Both show methods build a fresh inner
 * view, and that view reads the outer url and type only when it is created, so these must be set
 * before show is called. When type is 2, url is rendered as an HTML string; for any other type the
 * agreement address is loaded and url is ignored. Tapping agree runs the overridable onAgree and
 * then dismisses, while disagree only dismisses.
 */
package com.sybelix.kldao.dialog

import android.graphics.Color
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.utils.view.HtmlFormat
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.popup_agreement.view.*

open class AgreementPopup(var activity: RxAppCompatActivity) {
    var url: String = ""
    // 类型 type = 2 时显示抽奖规则
    var type: Int = 0
    // Uses the url and type already stored on this object, so a type set by an earlier call still
    // applies here.
    fun show(): BasePopupView {
        url = url!!
        return XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(MyCenterPopupView()).show()
    }

    // Stores both values before building the view, because onCreate reads them from the outer
    // instance.
    fun show(url: String, type: Int): BasePopupView {
        this.type = type
        this.url = url
        return XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(MyCenterPopupView()).show()
    }

    // Called when the user taps agree, before the popup closes.
    open fun onAgree() {
    }

    inner class MyCenterPopupView() : CenterPopupView(activity) {

        override fun onCreate() {
            var webSettings = webView.settings
            //更改默认字符编码
            webSettings.defaultTextEncodingName = "utf-8"

            // Alpha 0 makes the WebView fully transparent, so the popup's own background shows
            // behind the page.
            webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
            if (type == 2) {
                tvAgreementTitle.text = "抽奖规则"
                // 加载一段HTML格式的字符串
                webView.clearHistory()
                // Here url is page content, not an address: HtmlFormat turns it into markup, and
                // the null base URL means there is no origin for relative links.
                webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(url), "text/html", "UTF-8", null);
            } else {
                // Other types show the user agreement, as AgreementAct does for jumpType 0.
                webView.loadUrl(RequestURL.userAgreement)
            }
            tvDisagree.setOnClickListener {
                dismiss()
            }
            // onAgree runs before dismiss, so a subclass acts while the popup is still showing.
            tvAgree.setOnClickListener {
                onAgree()
                dismiss()
            }
        }

        /**
         * Limit and actual size use the same fractions, giving a fixed box: a 1080-pixel-wide
         * window gives 864 pixels of width, and a 2340-pixel screen gives 1404 pixels of height.
         */
        override fun getMaxWidth(): Int {
            return ((XPopupUtils.getWindowWidth(getContext()) * .8f).toInt())
        }
        override fun getMaxHeight(): Int {
            return ((XPopupUtils.getScreenHeight(getContext()) * .6f).toInt())
        }

        override fun getPopupHeight(): Int {
            return ((XPopupUtils.getScreenHeight(getContext()) * .6f).toInt())
        }

        override fun getPopupWidth(): Int {
            return ((XPopupUtils.getWindowWidth(getContext()) * .8f).toInt())
        }

        override fun getPopupAnimator(): PopupAnimator {
            return super.getPopupAnimator()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_agreement
        }
    }

}
