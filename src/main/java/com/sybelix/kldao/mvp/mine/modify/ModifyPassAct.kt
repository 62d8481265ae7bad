/*
 * A password-change screen. The submit handler checks three input fields locally and then calls
 * modifyPassword. That method posts the old and new passwords as JSON to RequestURL.modifyPassword
 * through OpickLoader.onHeadPost. The loading indicator shown before the request is hidden in each
 * of the three observer callbacks. Success closes the screen; failure or an exception shows the
 * server message or error text and keeps the screen open so the user can try again.
 */
package com.sybelix.kldao.mvp.mine.modify

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil

import org.json.JSONObject

/**
 * 修改密码
 */
class ModifyPassAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<TextView>(R.id.tvTitle).text = "修改密码"
        onClick()
    }

    /**
     * The code parameter carries the old password, which is sent under "oldPassword".
     */
    fun modifyPassword(code: String, newPass: String) {
        // Each callback below calls bHideLoading. A new callback path that skipped it would leave
        // the indicator showing.
        bShowLoading("正在提交...")
        val `object` = JSONObject()
        `object`.put("oldPassword", code)
        `object`.put("password", newPass)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.modifyPassword,
            `object`,
            object : DefaultObserver() {
                override fun onSuccess(bean: BaseBean) {
                    bHideLoading()
                    SmartToast.success("密码修改成功")
                    // Nothing is cleared locally here, so the session stays as it was after the
                    // password change.
                    finish()
                }

                override fun onFail(bean: BaseBean) {
                    bHideLoading()
                    SmartToast.fail(bean.msg)
                }

                override fun onException(error: Int, errorMeg: String) {
                    bHideLoading()
                    SmartToast.error(errorMeg)
                }
            })
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val olderPass = findViewById<EditText>(R.id.etOlderPass).text.toString()
                val pass1 = findViewById<EditText>(R.id.etPass1).text.toString()
                val pass2 = findViewById<EditText>(R.id.etPass2).text.toString()
                // An empty old password would also fail the length check below; this check only
                // gives it a more specific message.
                if (StringUtil.isEmpty(olderPass)) {
                    SmartToast.waiting("请输入旧密码")
                    return
                }
                // All three fields need at least 12 characters. For example, a 12-character old
                // password with an 11-character new one stops here, even when both new entries
                // match.
                if (olderPass.length < 12 || pass1.length < 12 || pass2.length < 12) {
                    SmartToast.waiting("至少输入12位密码")
                    return
                }
                if (pass1 != pass2) {
                    SmartToast.waiting("两次新密码输入不一致")
                    return
                }
                // Only pass1 is sent, since it has just been shown to equal pass2.
                modifyPassword(olderPass, pass1)
            }
        })
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_modify_pass
    }
}
