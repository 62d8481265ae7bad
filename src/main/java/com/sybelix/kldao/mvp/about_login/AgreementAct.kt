/*
 * Shows one of two agreement web pages in a WebView with a transparent background. The page is
 * chosen by the jumpType int in the "bundle" extra of the starting Intent. 0 sets the user
 * agreement title and loads RequestURL.userAgreement, and 1 sets the privacy title and loads
 * RequestURL.privacyAgreement.
 */
package com.sybelix.kldao.mvp.about_login

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.sybelix.kldao.R
import com.sybelix.kldao.api.RequestURL
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.view.MyWebView

class AgreementAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_login_agreement
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val webSettings = findViewById<MyWebView>(R.id.webView).settings
        //设置编码
        webSettings.defaultTextEncodingName = "utf-8"
        //设置背景颜色 透明
        findViewById<MyWebView>(R.id.webView).setBackgroundColor(Color.argb(0, 0, 0, 0))
        var b = intent.getBundleExtra("bundle")
        // The "bundle" extra must be present or !! throws. A missing jumpType defaults to 0, and
        // any value other than 0 or 1 leaves the title and page unset.
        when (b!!.getInt("jumpType", 0)) {
            0 -> {
                findViewById<TextView>(R.id.tvTitle).text = "用户协议"
                findViewById<MyWebView>(R.id.webView).loadUrl(RequestURL.userAgreement)
            }

            1 -> {
                findViewById<TextView>(R.id.tvTitle).text = "隐私协议"
                findViewById<MyWebView>(R.id.webView).loadUrl(RequestURL.privacyAgreement)
            }
        }
    }
}
