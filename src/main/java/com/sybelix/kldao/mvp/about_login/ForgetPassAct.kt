/*
 * Resets a forgotten password using a phone verification code. The code button trims the phone
 * field and, if it is non-empty, calls smsSend, which starts a countdown on that button and posts
 * the phone with smsType "1". A failed or errored send ends the countdown at once so the button
 * can be pressed again. The confirm button checks the phone, the code, two passwords of at least
 * 12 characters and that they match. Then modifyPassword posts phone, code and password, and
 * closes the screen on success.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils
import kotlinx.android.synthetic.main.act_login_forgetpass.*

import org.json.JSONObject

class ForgetPassAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_login_forgetpass
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false, R.color.trans_0)
        onClick()
    }

    fun onClick() {
        ivBack.setOnClickListener { finish() }
        tvGetCode.setOnClickListener {
            val tel = etTel.text.toString().trim()
            if (StringUtil.isEmpty(tel)) {
                SmartToast.error("请输入手机号")
                return@setOnClickListener
            }
            smsSend(tel)
        }

        // The checks run in order and stop at the first failure, so only one warning shows. For
        // example, an 11-character first password stops at the first length check even if the
        // second one is long enough.
        btnSure.setOnClickListener {
            val tel = etTel.text.toString()
            val code = etCode.text.toString()
            val newPass = etPass1.text.toString()
            val sedPass = etPass2.text.toString()
            if (StringUtil.isEmpty(tel)) {
                SmartToast.warning("请输入手机号")
                return@setOnClickListener
            }
            if (StringUtil.isEmpty(code)) {
                SmartToast.warning("请输入验证码")
                return@setOnClickListener
            }
            if (newPass.length < 12){
                SmartToast.warning("请输入至少12位密码")
                return@setOnClickListener
            }
            if (sedPass.length < 12){
                SmartToast.warning("请输入至少12位密码")
                return@setOnClickListener
            }
            if (newPass != sedPass){
                SmartToast.fail("两次密码输入不一致")
                return@setOnClickListener
            }
            // sedPass is sent, and by this point it equals newPass. Unlike the code button, the
            // phone is taken here without trimming.
            modifyPassword(tel,sedPass,code)
        }
    }

    fun smsSend(tel:String){
        // A new timer is made on each send. The callbacks below hold this one, so onFinish resets
        // the same button that started counting.
        val timeUtil = CountDownTimerUtils(tvGetCode, activity)
        timeUtil.start()
        val req = JSONObject().apply {
            put("phoneNumber", tel)
            put("smsType", "1")
        }
        OpickLoader.onHeadPost(activity, RequestURL.send, req,
            object : DefaultObserver() {
                override fun onFail(baseBean: BaseBean) {
                    SmartToast.fail(baseBean.msg)
                    timeUtil.onFinish()
                }

                override fun onException(error: Int, errorMeg: String) {
                    SmartToast.error(errorMeg)
                    timeUtil.onFinish()
                }

                // Success adds nothing here, so the countdown keeps running to its natural end and
                // blocks repeated sends until then.
                override fun onSuccess(baseBean: BaseBean) {
                }
            })
    }


    fun modifyPassword(phone:String,pass:String,code:String){
        val req = JSONObject().apply {
            put("password",pass)
            put("code",code)
            put("phone",phone)
        }
        OpickLoader.onHeadPost(activity,RequestURL.modifyPasswordByCode,req,object :DefaultObserver(){
            // The screen closes only when the server reports success. On fail or exception the
            // user stays here with the inputs kept, so they can retry.
            override fun onSuccess(baseBean: BaseBean) {
                SmartToast.success("密码修改成功")
                finish()
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
            }

            override fun onException(error: Int, errorMeg: String) {
               SmartToast.error(errorMeg)
            }
        })
    }


}
