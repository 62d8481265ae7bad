/*
 * Shows a bottom sheet from the given activity in which tapping either option passes a code string
 * to the caller's ISelectSex and then closes the sheet, while cancel only closes it. Nothing
 * appears until show() is called.
 */
package com.sybelix.kldao.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.popup_select_sava.view.*

class SelectSexPopup(var activity:RxAppCompatActivity, var iSelectSex: ISelectSex) {

    fun show() {
        // Each call builds a new popup view, so every show() produces a fresh sheet that reads the
        // current activity and callback.
        var popupView = XPopup.Builder(activity).asCustom(MyBottomPopupView())
        popupView.show()
    }

    inner class MyBottomPopupView : BottomPopupView(activity) {

        override fun onCreate() {
            tvMan.setOnClickListener {
                // tvMan reports "0" and tvWoman reports "1". The callback runs before dismiss().
                iSelectSex.onSelectSex("0")
                dismiss()
            }
            tvWoman.setOnClickListener {
                iSelectSex.onSelectSex("1")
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
         * Caps the sheet at half the screen height. For example, a 1920 px screen gives 960.
         */
        override fun getMaxHeight(): Int = (XPopupUtils.getScreenHeight(context) * .5f).toInt()
    }

    interface ISelectSex {
        fun onSelectSex(sex: String)
    }
}
