/*
 * Lets the user confirm the saved phone number by asking the server to send an SMS code and then
 * sending back the code the user typed. onClick wires every listener once from init. Both requests
 * pass their JSON body through envelope, which adds the signing fields, the token and the saved
 * phone number. A failed or broken request only shows a toast and leaves the screen open. A
 * successful verification closes the screen.
 */
package com.sybelix.kldao.mvp.mine.check_phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.coder.zzq.smartshow.toast.SmartToast
import com.sybelix.kldao.R
import com.sybelix.kldao.api.BaseBean
import com.sybelix.kldao.api.DefaultObserver
import com.sybelix.kldao.api.OpickLoader
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.AESUtils
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils
import kotlinx.android.synthetic.main.act_mine_check_phone.*
import org.json.JSONObject

//更换手机号验证旧手机
class CheckPhoneAct : BaseActivity() {

    /**
     * Filled from etCode only when Next is tapped, right before verificationCode reads it.
     */
    var inputCode = ""

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        onClick()
    }

    fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }
        tvGetCode.setOnClickListener { smsSend() }
        // Next can be tapped only while the field holds text. Until the first edit, the button
        // keeps whatever clickable state and background the layout gives it.
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (StringUtil.isEmpty(s.toString())) {
                    btnNext.isClickable = false
                    btnNext.setBackgroundResource(R.drawable.bg_graydc_round_25)
                } else {
                    btnNext.isClickable = true
                    btnNext.setBackgroundResource(R.drawable.bg_theme_round_25)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        btnNext.setOnClickListener {
            inputCode = etCode.text.toString()
            verificationCode()
        }
    }


    fun smsSend() {
        // Each tap builds and starts a new timer on tvGetCode before the server answers, so the
        // countdown runs even if the request later fails.
        val utils = CountDownTimerUtils(tvGetCode, getActivity())
        utils.start()
        val jsonObject = JSONObject()
        jsonObject.put("smsType", "2")
        OpickLoader.onHeadPost(getActivity(), RequestURL.send, envelope(jsonObject), object : DefaultObserver() {
            // On success the countdown keeps running, which stops the user asking for another code
            // until it ends.
            override fun onSuccess(baseBean: BaseBean) {}
            override fun onFail(baseBean: BaseBean) {
                SmartToast.fail(baseBean.msg)
                // The countdown ends at once, so the user can ask for a new code right away.
                utils.onFinish()
            }

            // Network or parsing errors also end the countdown early, the same way onFail does.
            override fun onException(error: Int, errorMeg: String) {
                SmartToast.error(errorMeg)
                utils.onFinish()
            }
        })
    }

    fun verificationCode() {
        val jsonObject = JSONObject()
        // The code is taken from inputCode, which the Next handler set just before this call.
        jsonObject.put("verificationCode", inputCode)
        val bundle = Bundle()
        bundle.putString("code", etCode.text.toString())
        OpickLoader.onHeadPost(getActivity(), RequestURL.verificationCode, envelope(jsonObject), object : DefaultObserver() {
            // Closes only once the server accepts the code.
            override fun onSuccess(baseBean: BaseBean) {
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

    /** The signed envelope, with the saved phone that the code is sent to and checked for. */
    private fun envelope(json: JSONObject) = json.apply {
        // apply adds these keys to the caller's object and returns that same object, and put
        // replaces any key of the same name already set.
        put("sign", AESUtils.md5())
        put("timeStamp", AESUtils.time)
        put("nonceStr", AESUtils.getPow())
        put("platform", 2)
        put("version", AESUtils.getAppVersionName(getActivity()))
        // The token and phone number are read from shared preferences each time a request is
        // built, so they reflect the latest saved values.
        put("token", SharedUtil.get().getString("token", ""))
        put("phoneNumber", SharedUtil.get().getString("phone", ""))
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_check_phone
    }
}
