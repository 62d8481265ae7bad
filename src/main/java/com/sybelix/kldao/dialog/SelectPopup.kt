/*
 * Shows a bottom sheet with two sex choices and reports the pick through the ISelectSex callback:
 * 0 for tvMan and 1 for tvWoman. Cancel closes the sheet without calling back, so each shown popup
 * makes one call or none.
 */
package com.sybelix.kldao.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.popup_select_sex.view.*

class SelectPopup(
    var activity: RxAppCompatActivity,
    var iSelectSex: ISelectSex
) {
    fun show() {
        XPopup.Builder(activity)
            .asCustom(MyBottomPopupView())
            .show()

    }

    inner class MyBottomPopupView : BottomPopupView(activity) {

        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_sex
        }

        override fun getMaxHeight(): Int {
            // Caps the sheet at half the screen height, measured from the view's context.
            return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
        }

        override fun onCreate() {
            tvMan.setOnClickListener {
                iSelectSex.onSelectSex(0)
                dismiss()
            }
            tvWoman.setOnClickListener {
                iSelectSex.onSelectSex(1)
                dismiss()
            }
            tvCancel.setOnClickListener {
                dismiss()
            }
        }
    }

    // Receives 0 or 1, just before the popup is dismissed.
    interface ISelectSex {
        fun onSelectSex(sex: Int)
    }
}
