/*
 * Offers an optional fingerprint setup step that opens after registration. Tapping the fingerprint
 * icon or its label opens FingerprintPopup, but only when SystemUtils reports fingerprint support.
 * A confirmed scan saves the stored phone number under the "fingerprint" key. Both the skip button
 * and a successful setup go through onBackPressed, which calls AppManager.finishAllActivity and
 * then opens MainAct.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.FingerprintPopup
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.AppManager
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.SystemUtils

/**
 * @说明: 设置指纹
 */
class SetFingerprintAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_login_fingerprint
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        // The back arrow is hidden, so the only ways out are the skip button and a successful
        // setup, and both lead to MainAct.
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        findViewById<TextView>(R.id.tvRight).text = "跳过"
        findViewById<TextView>(R.id.tvRight).setTextColor(
            ContextCompat.getColor(
                getActivity(),
                R.color.gray_9
            )
        )

        onClick()
    }

    fun onClick() {
        findViewById<TextView>(R.id.tvRight).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivFingerprint).setOnClickListener { checkFingerprint() }
        findViewById<TextView>(R.id.tvFingerprint).setOnClickListener { checkFingerprint() }
    }

    // 识别指纹
    fun checkFingerprint() {
        // On a device without fingerprint support the tap does nothing and shows no message.
        if (SystemUtils.supportFingerprint(getActivity())) {
            FingerprintPopup(getActivity()!!, object : FingerprintPopup.ICheckFingerprint {
                override fun onCheckFingerprint() {
                    // SetMyDataAct.loginPass saves "phone" before it opens this screen; if the key
                    // is absent, an empty string is what gets saved.
                    val phone = SharedUtil.get().getString("phone", "")
                    SharedUtil.get().saveString("fingerprint", phone)
                    SmartToast.success("设置成功")
                    onBackPressed()
                }
            }).show(false)
        }
    }

    override fun onBackPressed() {
        // AppManager.finishAllActivity runs before MainAct is opened, so it does not close the new
        // screen; finish() then closes this one.
        AppManager.get().finishAllActivity()
        openActivity(MainAct::class.java)
        finish()
    }
}
