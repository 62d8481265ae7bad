package com.sybelix.kldao.mvp

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.sybelix.kldao.R
import com.sybelix.kldao.mvp.basemvp.BaseActivity
import com.sybelix.kldao.utils.app.AppSetting
import com.sybelix.kldao.utils.view.MyWebView

/**
 * General web page. The "bundle" extra carries type (0 user agreement, 1 points rules, 2 article,
 * 3 banner, 4 activity rules) and, for types 1 to 4, the url to show.
 */
class HtmlPageAct : BaseActivity() {
    override fun initViewId(): Int {
        return R.layout.act_html_page
    }

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar(true, R.color.white)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val webView = findViewById<MyWebView>(R.id.webView)
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // Links open inside this page.
        webView.webViewClient = WebViewClient()
        val b = intent.getBundleExtra("bundle")
        val type = b?.getInt("type", 0) ?: 0
        var url = b?.getString("url", "") ?: ""
        val title = when (type) {
            0 -> {
                // The agreement address comes from the app settings the main screen loaded.
                url = AppSetting.agreement_link
                "用户协议"
            }
            1 -> "积分规则"
            2 -> "文章详情"
            4 -> "活动规则"
            else -> "详情"
        }
        findViewById<TextView>(R.id.tvTitle).text = title
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

}
