/*
 * Shows a centered dialog that can be closed only through its two buttons, because outside taps
 * and the back key are disabled. Confirm opens CheckPhoneAct with type 2, and cancel just closes
 * the dialog.
 */
package com.sybelix.kldao.dialog

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.mine.check_phone.CheckPhoneAct
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class SetPayPassPopup(var activity: RxAppCompatActivity) {

    /**
     * The view is returned so the caller can dismiss the dialog itself.
     */
    fun show(): BasePopupView {
        val view = XPopup.Builder(activity)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(MyCenterPopupView())
            .show()
        return view
    }

    inner class MyCenterPopupView : CenterPopupView(activity) {
        override fun onCreate() {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tvSure).setOnClickListener {
                var intent = Intent(activity, CheckPhoneAct::class.java)
                var bundle = Bundle()
                // The int is stored inside a nested Bundle under the extra key "bundle", not as a
                // direct extra on the intent.
                bundle.putInt("type", 2) //type==2设置支付密码
                intent.putExtra("bundle", bundle)
                activity.startActivity(intent)
                dismiss()
            }
        }

        override fun getPopupWidth(): Int {
            // The dialog takes 80% of the window width.
            return (XPopupUtils.getWindowWidth(getContext()) * .8f).toInt()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_set_pay_pass
        }
    }
}
