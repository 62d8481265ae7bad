/*
 * Shows a bottom sheet with three choices and reports the pick through a callback. show stores the
 * listener and then builds the popup, so the listener is in place before any button can fire. The
 * camera button reports 0, the album button reports 1, and cancel closes without calling back.
 */
package com.sybelix.kldao.dialog

import android.annotation.SuppressLint
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

//底部弹窗示例
@SuppressLint("ViewConstructor")
class AddChangYongPopup(var activity: RxAppCompatActivity) {
    /**
     * Replaced on each show call, so only the listener from the latest show receives the choice.
     */
    private var idissmiss: IPopupDismiss? = null


    fun show(iPopupDismiss: IPopupDismiss) {
        idissmiss = iPopupDismiss
        XPopup.Builder(activity).asCustom((MyBottomPopupView())).show()
    }

    //自定义弹窗逻辑
    inner class MyBottomPopupView : BottomPopupView(activity) {
        override fun getImplLayoutId(): Int {
            return R.layout.popup_add_changyong
        }

        override fun getMaxHeight(): Int {
            // Caps the sheet at 30% of the screen height; for example, 2000 px gives 600.
            return (XPopupUtils.getScreenHeight(context) * .3f).toInt()
        }


        override fun onCreate() {
            //拍照
            findViewById<TextView>(R.id.tvCamera).setOnClickListener {
                idissmiss?.onDismiss(0)
                dismiss()
            }
            //从相册选择
            findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
                idissmiss?.onDismiss(1)
                dismiss()
            }
            //取消
            findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }

        }

    }
}
