/*
 * Binds a phone number to the current account using an SMS code. onClick wires two buttons. The
 * code button checks the number and calls smsSend, which starts a countdown on that button and
 * posts the number. The confirm button checks that both fields are filled and calls
 * verificationCode, which posts the number and code with the same signed fields. On success it
 * saves the number under "phone" in SharedUtil, copies it into MyConstant.myInfo and closes the
 * screen. Failures show the server's msg or the error text as a toast.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle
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
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils
import org.json.JSONObject

class BindingPhoneAct : BaseActivity() {
    var nickName: String = ""
    var phonenumber: String = ""
    var inputCode: String = ""


    override fun initViewId(): Int {
        return R.layout.act_login_binding_phone
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(false)
        onClick()

    }


    fun onClick() {
        findViewById<TextView>(R.id.tvTitle).text = "绑定手机号"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            val iphone = findViewById<EditText>(R.id.etTel).text.toString().trim()
            // The check runs before smsSend, so the countdown is never started for a malformed
            // number.
            if (!StringUtil.isPhoneNum(iphone)) {
                SmartToast.error("请输入正确的手机号")
                return@setOnClickListener
            }
            smsSend(iphone)
        }
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            // Stored untrimmed for the emptiness checks below; verificationCode reads the
            // EditTexts again and trims them itself.
            phonenumber = findViewById<EditText>(R.id.etTel).text.toString()
            inputCode = findViewById<EditText>(R.id.etCode).text.toString()
            if (StringUtil.isEmpty(phonenumber)) {
                SmartToast.warning("手机号输入错误")
                return@setOnClickListener
            } else if (StringUtil.isEmpty(inputCode)) {
                SmartToast.warning("请输入验证码")
                return@setOnClickListener
            }

            verificationCode()

        }
    }

    fun smsSend(tel: String) {
        //开启定时器
        val utils = CountDownTimerUtils(findViewById<TextView>(R.id.tvGetCode), getActivity())
        // The countdown starts before the request so the button reacts at once; both failure
        // callbacks call onFinish on it to end it early.
        utils.start()
        // Shared request fields: a sign, timestamp and nonce from AESUtils, platform 2, the app
        // version and the saved token, which defaults to an empty string. Under org.json, a null
        // version leaves that key out.
        val json = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.getPow())
            put("platform", 2)
            put("version", getActivity()?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))

            put("mobile", tel)
        }
        OpickLoader.onHeadPost(getActivity(), RequestURL.send, json, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {}
            override fun onFail(baseBean: BaseBean) {
                // The failure body is parsed back into JSON through toString() and its msg field
                // is shown; getString throws if msg is absent.
                SmartToast.fail(JSONObject(baseBean.toString()).getString("msg"))

                utils.onFinish()
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                utils.onFinish()
            }
        })
    }

    fun verificationCode() {
        val json = JSONObject().apply {
            put("sign", AESUtils.md5())
            put("timeStamp", AESUtils.time)
            put("nonceStr", AESUtils.getPow())
            put("platform", 2)
            put("version", getActivity()?.let { AESUtils.getAppVersionName(it) })
            put("token", SharedUtil.get().getString("token", ""))
            put("mobile", findViewById<EditText>(R.id.etTel).text.toString().trim())
            put("sms_code", findViewById<EditText>(R.id.etCode).text.toString().trim())
        }
        OpickLoader.onHeadPost(getActivity(), RequestURL.bindPhone, json, object : DefaultObserver() {
            override fun onSuccess(baseBean: BaseBean) {
                SmartToast.success("绑定成功")
                SharedUtil.get()
                    .saveString("phone", findViewById<EditText>(R.id.etTel).text.toString().trim())


                //更新个人信息
                MyConstant.myInfo.member.mobile = findViewById<EditText>(R.id.etTel).text.toString().trim()

                finish()
            }

            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(JSONObject(baseBean.toString()).getString("msg"))
            }

            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
            }
        })
    }
}
