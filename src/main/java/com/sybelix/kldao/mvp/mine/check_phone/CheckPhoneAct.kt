package com.sybelix.kldao.mvp.mine.check_phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.tools.StringUtil
import com.sybelix.kldao.utils.view.CountDownTimerUtils
import kotlinx.android.synthetic.main.act_mine_check_phone.*
import org.json.JSONObject

//更换手机号验证旧手机
class CheckPhoneAct : BaseActivity() {

    /**
     * Holds the code as entered when Next was last tapped; stays empty until then.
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
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Next is clickable only while the code field is non-empty, and every edit re-checks
            // this, so clearing the field disables it again.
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
            // Read at tap time, so inputCode matches the field when verificationCode runs.
            inputCode = etCode.text.toString()
            verificationCode()
        }
    }


    fun smsSend() {
        // The countdown starts on the label as soon as it is tapped.
        CountDownTimerUtils(tvGetCode, getActivity()).start()
        val jsonObject = JSONObject()
        jsonObject.put("smsType", "2")
    }

    fun verificationCode() {
        val jsonObject = JSONObject()
        jsonObject.put("verificationCode", inputCode)
        val bundle = Bundle()
        bundle.putString("code", etCode.text.toString())
        finish()
    }

    override fun initViewId(): Int {
        return R.layout.act_mine_check_phone
    }
}
