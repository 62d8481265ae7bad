/*
 * A bottom sheet for a report action that reuses the photo-selection layout. It hides the camera
 * and album items and relabels the save item. Tapping that item calls the IPopupDismiss listener
 * given to show with label 0 and then closes the popup. Cancel closes it without calling the
 * listener.
 */
package com.sybelix.kldao.dialog

import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class JuBaoPopup(var activity: RxAppCompatActivity) {
    /**
     * Kept on the outer instance and overwritten by each show call, so the most recent listener
     * receives the click.
     */
    private var idissmiss :IPopupDismiss? = null
    fun show(iPopupDismiss:IPopupDismiss){
        idissmiss = iPopupDismiss
        // No dismiss options are set here, unlike the other popups in this package.
        XPopup.Builder(activity).asCustom(MyBottomPopupView()).show()
    }

    inner class MyBottomPopupView() : BottomPopupView(activity) {
        override fun onCreate() {
            findViewById<TextView>(R.id.tvCamera).visibility = View.GONE
            findViewById<TextView>(R.id.tvAlbum).visibility = View.GONE
            findViewById<TextView>(R.id.tvSave).setText("举报")

            findViewById<TextView>(R.id.tvSave).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Label 0 is the only value this popup sends.
                    idissmiss?.onDismiss(0)
                    dismiss()
                }
            })
            findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    dismiss()
                }
            })

        }


        override fun getMaxHeight(): Int {
            // Caps the sheet at 30% of the screen height.
            return (XPopupUtils.getScreenHeight(context) * 0.3f).toInt()
        }
        override fun getImplLayoutId(): Int {
            return R.layout.popup_select_photo
        }

    }
}
