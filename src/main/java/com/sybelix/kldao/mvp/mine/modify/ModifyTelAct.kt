/*
 * A phone-number change screen that uses SMS verification. The get-code link asks the server to
 * send an SMS (smsType "2") to the new number and starts a countdown on that link; the countdown
 * is wound down early if the request fails. The submit handler checks both numbers and the code,
 * then calls changePhoneNumber. On success it saves the new number under "phone" and moves the
 * fingerprint entry to the new number if it held the old one. It then empties "token" and opens
 * LoginAct, so the user has to log in again.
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
import com.sybelix.kldao.mvp.about_login.LoginAct
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils

import org.json.JSONObject

/**
 * 更换手机号
 */
class ModifyTelAct : BaseActivity() {
    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        findViewById<TextView>(R.id.tvTitle).text = "更换手机"
        onClick()
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val oldTel = findViewById<EditText>(R.id.etOldTel).text.toString()
                val newTel = findViewById<EditText>(R.id.etNewTel).text.toString()
                val pass = findViewById<EditText>(R.id.etPass).text.toString()
                val code = findViewById<EditText>(R.id.etCode).text.toString()
                // The checks run in order: old number, then new number, then code. The first one
                // that fails shows its toast and returns without a request.
                if (!StringUtil.isPhoneNum(oldTel)) {
                    SmartToast.waiting("原手机号输入错误")
                    return
                }
                if (!StringUtil.isPhoneNum(newTel)) {
                    SmartToast.waiting("新手机号输入错误")
                    return
                }
                if (StringUtil.isEmpty(code)) {
                    SmartToast.waiting("请输入验证码")
                    return
                }
                changePhoneNumber(oldTel, newTel, pass, code)
            }
        })
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The code goes to the number in the new-phone field, so that number must be valid
                // before a code can be requested.
                val phoneNumber = findViewById<EditText>(R.id.etNewTel).text.toString()
                if (!StringUtil.isPhoneNum(phoneNumber)) {
                    SmartToast.waiting("新手机号输入错误")
                    return
                }
                smsSend(phoneNumber)
            }
        })
    }

    fun smsSend(tel: String) {
        // Each request creates a new timer bound to the get-code TextView. The timer starts before
        // the network call, so the countdown begins at once.
        val timerUtils = CountDownTimerUtils(findViewById(R.id.tvGetCode), activity)
        timerUtils.start()
        val `object` = JSONObject()
        `object`.put("phoneNumber", tel)
        `object`.put("smsType", "2")
        OpickLoader.onHeadPost(activity, RequestURL.send, `object`, object : DefaultObserver() {
            override fun onFail(bean: BaseBean) {
                SmartToast.fail(bean.msg)
                // Calling onFinish directly runs the timer's finish handling right away when the
                // send fails, rather than waiting out the countdown.
                timerUtils.onFinish()
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                timerUtils.onFinish()
            }

            // On success nothing is done, so the countdown keeps running to its end.
            override fun onSuccess(bean: BaseBean) {}
        })
    }

    fun changePhoneNumber(
        oldPhoneNumber: String,
        newPhoneNumber: String,
        password: String,
        code: String
    ) {
        bShowLoading("正在提交")
        val `object` = JSONObject()
        `object`.put("oldPhoneNumber", oldPhoneNumber)
        `object`.put("newPhoneNumber", newPhoneNumber)
        `object`.put("password", password)
        `object`.put("smsCode", code)
        OpickLoader.onHeadPost(
            activity,
            RequestURL.changePhoneNumber,
            `object`,
            object : DefaultObserver() {
                override fun onSuccess(bean: BaseBean) {
                    bHideLoading()
                    SmartToast.success("手机号修改成功,请重新登录")
                    // The new number is stored as "phone", so a later fingerprint enable in
                    // FingerprintAct saves this number.
                    SharedUtil.get().saveString("phone", newPhoneNumber)
                    val pass: String = SharedUtil.get().getString("fingerprint", "")
                    // The fingerprint entry is only rewritten when it equals the old number. For
                    // example, fingerprint "A", old "A", new "B" gives fingerprint "B". An empty
                    // entry means fingerprint login is off, and it stays off.
                    if (pass == oldPhoneNumber && !StringUtil.isEmpty(pass)) {
                        SharedUtil.get().saveString("fingerprint", newPhoneNumber)
                    }
                    // Emptying the token before opening LoginAct means the next screen cannot
                    // reuse the old session.
                    SharedUtil.get().saveString("token", "")
                    openActivity(LoginAct::class.java)
                    // Finishing removes this screen, so going back from LoginAct does not return
                    // here.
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

    override fun initViewId(): Int {
        return R.layout.act_mine_modify_tel
    }
}
