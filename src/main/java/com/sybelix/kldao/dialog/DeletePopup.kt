/*
 * Shows a bottom sheet with delete, edit and cancel choices. The choice is sent to the
 * IPopupDismiss given to show, with 0 for delete and 1 for edit. Cancel only closes the sheet, and
 * type 1 hides the edit row.
 */
package com.sybelix.kldao.dialog

import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.popup_delete.view.*

class DeletePopup(var activity: RxAppCompatActivity, var type: Int) {

    // Replaced on each show call; the callback is optional, so a null value means choices only
    // close the sheet.
    private var idissmiss: IPopupDismiss? = null
    fun show(iPopupDismiss: IPopupDismiss) {
        idissmiss = iPopupDismiss;
        XPopup.Builder(activity).asCustom(MyBottomPopupView()).show()
    }

    inner class MyBottomPopupView() : BottomPopupView(activity) {
        override fun onCreate() {
            if (type == 1) {
                ll_edit.visibility = View.GONE
            }
            ll_delete.setOnClickListener {
                idissmiss?.onDismiss(0);
                dismiss();
            }
            ll_edit.setOnClickListener {
                idissmiss?.onDismiss(1);
                dismiss();
            }
            tvCancel.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Caps the sheet at 30% of screen height, for example 702 pixels on a 2340-pixel screen.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getScreenHeight(context) * .3f).toInt()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_delete
        }
    }

}
