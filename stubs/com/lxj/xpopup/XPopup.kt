// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the builder that sets the
// dismiss rules and shows custom, loading and confirm popups over an activity.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class XPopup private constructor() {

    /**
     * Collects the rules; each as* call hands a copy of them to the popup, so one builder can be
     * reused with other rules later.
     */
    class Builder(private val context: Context) {
        private val popupInfo = PopupInfo()

        fun dismissOnTouchOutside(dismissOnTouchOutside: Boolean): Builder {
            popupInfo.dismissOnTouchOutside = dismissOnTouchOutside
            return this
        }

        fun dismissOnBackPressed(dismissOnBackPressed: Boolean): Builder {
            popupInfo.dismissOnBackPressed = dismissOnBackPressed
            return this
        }

        fun hasShadowBg(hasShadowBg: Boolean): Builder {
            popupInfo.hasShadowBg = hasShadowBg
            return this
        }

        fun <T : BasePopupView> asCustom(popupView: T): T {
            popupView.popupInfo = popupInfo.copy()
            return popupView
        }

        fun asLoading(title: CharSequence? = null): LoadingPopupView = asCustom(LoadingPopupView(context, title))

        /**
         * Confirm runs confirmListener, cancel runs cancelListener; both close the popup first.
         * isHideCancel leaves only the confirm button.
         */
        fun asConfirm(
            title: CharSequence?,
            content: CharSequence?,
            cancelBtnText: CharSequence?,
            confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?,
            cancelListener: OnCancelListener?,
            isHideCancel: Boolean
        ): ConfirmPopupView = asCustom(
            ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText, confirmListener, cancelListener, isHideCancel)
        )
    }
}
