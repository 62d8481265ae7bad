/*
 * A two-step sign-up on one screen, driven by the step field. In step 0 the user requests a code
 * through smsSend with smsType "2" and then confirms. verificationCode posts the phone, the code
 * and the same smsType. Only on success does it set step to 1 and swap the phone and code inputs
 * for the two password fields. In step 1 the confirm button checks the passwords and opens
 * SetMyDataAct with the phone and password in a Bundle, and no account request is made in this
 * class.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle
import android.view.View

import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils
import kotlinx.android.synthetic.main.act_login_register.*

import org.json.JSONObject

class RegisterAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_login_register
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false,R.color.trans_0)
        onClick()
    }

    fun onClick(){
        ivBack.setOnClickListener { finish() }
        // The code button only checks that the phone is non-empty, while confirming in step 0 also
        // requires isPhoneNum.
        tvGetCode.setOnClickListener {
            val tel = etTel.text.toString().trim()
            if (StringUtil.isEmpty(tel)){
                SmartToast.error("手机号输入错误")
                return@setOnClickListener
            }
            smsSend(tel)
        }
        // One button serves both steps, and step chooses the branch. Because of this, step must
        // only change after the server accepts the code.
        btnSure.setOnClickListener {
            if (step==0){
                // Phone and code go into fields rather than parameters, because verificationCode
                // reads them and step 1 reuses tel when opening SetMyDataAct.
                tel = etTel.text.toString()
                inputCode = etCode.text.toString()
                if (!StringUtil.isPhoneNum(tel)){
                    SmartToast.warning("手机号输入错误")
                    return@setOnClickListener
                }
                if (StringUtil.isEmpty(inputCode)){
                    SmartToast.warning("请输入验证码")
                    return@setOnClickListener
                }
                verificationCode()
            }else{
                val newPass = etPass1.text.toString()
                pass = etPass2.text.toString()
                // Both lengths and then equality are checked. For example, 12 and 13 characters
                // pass both length checks but fail the match.
                if (newPass.length < 12){
                    SmartToast.warning("请输入至少12位密码")
                    return@setOnClickListener
                }
                if (pass.length < 12){
                    SmartToast.warning("请输入至少12位密码")
                    return@setOnClickListener
                }
                if (newPass != pass){
                    SmartToast.fail("两次密码输入不一致")
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putString("phonenumber",tel)
                bundle.putString("password",pass)
                openActivity(SetMyDataAct::class.java,bundle)

            }
        }
    }

    /**
     * State shared across the two steps: tel and inputCode are filled in step 0, and pass is
     * filled in step 1. Starting at 0 means every new screen begins at the phone-and-code stage.
     */
    var tel = ""
    var inputCode = ""
    var pass = ""
    var step = 0 // 0 输入手机号和验证码  1 设置密码


    fun smsSend(tel:String){
        // Each press starts a fresh timer on tvGetCode. A fail or exception ends it early so the
        // user can retry, while success lets it run out.
        val timeUtil = CountDownTimerUtils(tvGetCode, activity)
        timeUtil.start()
        val req = JSONObject().apply {
            put("phoneNumber", tel)
            put("smsType", "2")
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

                override fun onSuccess(baseBean: BaseBean) {
                }
            })

    }

    fun verificationCode(){
        val req = JSONObject().apply {
            put("phoneNumber",tel)
            put("code",inputCode)
            put("smsType","2")
        }
        OpickLoader.onHeadPost(activity,RequestURL.verificationCode,req,object :DefaultObserver(){
            override fun onSuccess(baseBean: BaseBean) {
                // Switching step and the views only here means a rejected code leaves the user on
                // step 0 with the inputs intact and an error toast.
                step = 1
                etTel.visibility = View.GONE
                llCode.visibility = View.GONE
                etPass1.visibility = View.VISIBLE
                etPass2.visibility = View.VISIBLE
                tvTitle.text = "设置密码"
                btnSure.text = "确定"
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
