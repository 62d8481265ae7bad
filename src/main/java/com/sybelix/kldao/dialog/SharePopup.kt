/*
 * Shows a bottom sheet with three share rows and reports the tapped row to the caller's IShare as
 * an integer code. show() builds the sheet from the inner view class. That class's onCreate wires
 * each row to dismiss the sheet first and then call onShare.
 */
package com.sybelix.kldao.dialog

import android.widget.LinearLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class SharePopup(
    var activity: RxAppCompatActivity,
    var iShare: IShare,
) {

    fun show() {
        XPopup.Builder(activity).asCustom(MyBottomPopupView())
            .show()
    }

    inner class MyBottomPopupView : BottomPopupView(activity) {
        override fun onCreate() {
            findViewById<LinearLayout>(R.id.llWx).setOnClickListener {
                dismiss()
                iShare.onShare(0)
            }

            findViewById<LinearLayout>(R.id.llFriend).setOnClickListener {
                dismiss()
                iShare.onShare(1)
            }

            findViewById<LinearLayout>(R.id.llSave).setOnClickListener {
                dismiss()
                iShare.onShare(2)
            }

        }

        /**
         * Caps the sheet at half the screen height, e.g. a 1920 px screen gives 960 px.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_share
        }


    }

    /**
     * The codes sent are 0 for llWx, 1 for llFriend and 2 for llSave.
     */
    interface IShare {
        fun onShare(type: Int)
    }


}
