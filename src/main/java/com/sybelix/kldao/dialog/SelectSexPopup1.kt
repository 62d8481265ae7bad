/*
 * Runs the same bottom-sheet flow as SelectSexPopup on the same layout, but rewrites both option
 * labels in onCreate and reports "1" and "2" instead of "0" and "1". Its ISelectSex is a separate
 * nested type, so callers must handle this code range.
 */
package com.sybelix.kldao.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.popup_select_sava.view.*

class SelectSexPopup1(var activity:RxAppCompatActivity, var iSelectSex: ISelectSex) {

    fun show() {
        var popupView = XPopup.Builder(activity).asCustom(MyBottomPopupView())
        popupView.show()
    }

    inner class MyBottomPopupView : BottomPopupView(activity) {

        override fun onCreate() {
            // Setting the labels in code replaces whatever text the shared layout defines, before
            // any listener is attached.
            tvMan.text="男"
            tvWoman.text="女"
            tvMan.setOnClickListener {
                // Codes start at 1 here, so "0" never comes from this popup.
                iSelectSex.onSelectSex("1")
                dismiss()
            }
            tvWoman.setOnClickListener {
                iSelectSex.onSelectSex("2")
                dismiss()
            }
            tvCancel.setOnClickListener {
                dismiss()
            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_sava
        }

        /**
         * The result is truncated toward zero. For example, a 1081 px screen gives 540.
         */
        override fun getMaxHeight(): Int = (XPopupUtils.getScreenHeight(context) * .5f).toInt()
    }

    interface ISelectSex {
        fun onSelectSex(sex: String)
    }
}
