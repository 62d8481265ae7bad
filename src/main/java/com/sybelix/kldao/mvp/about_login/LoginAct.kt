/*
 * A login screen that starts WeChat authorisation. init first jumps straight to MainAct when a
 * saved token exists. It then registers the app with WeChat into MyConstant.wxapi, the shared
 * field the login button later sends through. LoginAgreementPopup is shown until the openAgreement
 * flag is true. The login button sets MyConstant.wxType to 0 and sends a SendAuth request for
 * snsapi_userinfo, and no reply is handled in this class.
 */
package com.sybelix.kldao.mvp.about_login

import android.os.Bundle

import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.LoginAgreementPopup
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.app.MyConstant
import com.sybelix.kldao.utils.tools.SharedUtil
import com.sybelix.kldao.utils.tools.StringUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.act_login.*

/**
 * 登录页
 */
class LoginAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_login
    }

    override fun init(savedInstanceState: Bundle?) {
        isLoging()
        initStatusBar(false, R.color.trans_0)
        onClick()

        MyConstant.wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        MyConstant.wxapi?.registerApp("WX_APP_ID_PLACEHOLDER")
        if (!SharedUtil.get().getBoolean("openAgreement")) {
            LoginAgreementPopup(activity).show()
        }
    }

    fun isLoging() {
        // Any non-empty stored token counts as logged in; it is not checked against a server here.
        if (!StringUtil.isEmpty(SharedUtil.get().getString("token"))) {
            openActivity(MainAct::class.java)
            finish()
        }
    }


    var step = 0
    var time: Long = 0

    fun onClick() {
        ivBack.setOnClickListener { finish() }

        btnLogin.setOnClickListener {
            MyConstant.wxType = 0
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            if (MyConstant.wxapi == null) {
                WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER")
            }
            MyConstant.wxapi?.sendReq(req)
        }
        // The two links differ only in jumpType, 0 here and 1 below, which is passed to the same
        // AgreementAct.
        tvUserAgreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("jumpType",0)
            openActivity(AgreementAct::class.java,bundle)
        }
        tvPrivacyPolicy.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("jumpType",1)
            openActivity(AgreementAct::class.java,bundle)
        }

    }
}
