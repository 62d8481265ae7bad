/*
 * Shows a centered popup with a phone number and Cancel and Call choices. The number is passed
 * into the view and displayed in onCreate. Call asks for CALL_PHONE through PermissionX, which can
 * show a rationale dialog or point the user to app settings. If the permission is granted, it
 * starts a call intent; if it is refused, it shows a failure toast.
 */
package com.sybelix.kldao.dialog

import android.Manifest
import android.content.Intent
import android.net.Uri
import com.coder.zzq.smartshow.toast.SmartToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.permissionx.guolindev.PermissionX
import com.sybelix.kldao.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.popup_call_phone.view.*

class CallPhonePopup(var activity: RxAppCompatActivity) {
    fun call(
        tel: String
    ) {
        XPopup.Builder(activity) .asCustom(MyCenterPopupView(tel)).show()
    }

    inner class MyCenterPopupView(tel: String) : CenterPopupView(activity) {
        var tel = tel
        override fun onCreate() {
            tvTel.text = tel
            tvCancel.setOnClickListener {
                dismiss()
            }
            // The permission result arrives later in a callback, so everything inside request runs
            // after the dismiss below.
            tvCall.setOnClickListener {
                PermissionX.init(activity)
                    .permissions(Manifest.permission.CALL_PHONE)
                    .onExplainRequestReason { scope, deniedList ->
                        val message = "拨打电话需要获取电话权限"
                        scope.showRequestReasonDialog(
                            deniedList,
                            message,
                            "确定",
                            "取消"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        val message = "请在应用设置中开启电话权限"
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            message,
                            "确定",
                            "取消"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // ACTION_CALL places the call directly, without stopping at the
                            // dialer, which is why CALL_PHONE is needed.
                            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$tel"))
                            activity.startActivity(intent)
                        }     else {
                            SmartToast.fail("您拒绝了拨打电话权限");

                        }
                    }
              // Dismisses as soon as the request starts, without waiting for the outcome.
              dismiss()
            }
        }

        override fun getPopupWidth(): Int {
            // A maxWidth of 0 means no width was set on the builder, so the popup uses 80% of the
            // window: 1080 pixels gives 864.
            return if (popupInfo.maxWidth == 0) {
                (XPopupUtils.getWindowWidth(context) * .8f).toInt()
            } else popupInfo.maxWidth
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_call_phone
        }
    }

}
