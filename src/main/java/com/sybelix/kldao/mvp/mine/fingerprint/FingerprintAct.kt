/*
 * A settings screen that turns fingerprint login on or off by keeping a "fingerprint" entry in
 * shared preferences. The switch starts checked when that entry is non-empty. Turning it on, when
 * SystemUtils reports fingerprint support, shows FingerprintPopup, and only its onCheckFingerprint
 * callback copies the saved "phone" value into "fingerprint". Turning it off, or trying to turn it
 * on without support, forces the switch off and stores an empty string.
 */
package com.sybelix.kldao.mvp.mine.fingerprint

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.FingerprintPopup
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.tools.SystemUtils

/**
 * 指纹登录
 */
class FingerprintAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "指纹登录"
        onClick()
        val pass: String = SharedUtil.get().getString("fingerprint", "")
        // The initial state is set before the listener is attached on the next line, so restoring
        // it does not overwrite the stored entry.
        findViewById<Switch>(R.id.stFingerprint).isChecked = !StringUtil.isEmpty(pass)
        findViewById<Switch>(R.id.stFingerprint)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
                    if (checked && SystemUtils.supportFingerprint(
                            activity
                        )
                    ) {
                        FingerprintPopup(
                            activity,
                            object : FingerprintPopup.ICheckFingerprint {
                                override fun onCheckFingerprint() {
                                    val tel: String = SharedUtil.get()
                                        .getString("phone", "")
                                    // The entry holds the phone number, not a flag, and
                                    // ModifyTelAct rewrites it when that number changes.
                                    SharedUtil.get().saveString("fingerprint", tel)
                                }
                            }).show(false)
                    } else {
                        // When the device lacks support and the switch was just checked, this
                        // change fires the listener once more with checked false, which lands in
                        // this branch again and saves the same empty string.
                        findViewById<Switch>(R.id.stFingerprint).isChecked = false
                        SharedUtil.get().saveString("fingerprint", "")
                    }
                }
            })
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_fingerprint
    }
}
