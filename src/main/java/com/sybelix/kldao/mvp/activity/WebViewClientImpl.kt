package com.sybelix.kldao.mvp.activity

import android.webkit.WebViewClient

/**
 * Keeps links of the activity description inside the screen's WebView instead of handing them to
 * a browser.
 */
class WebViewClientImpl : WebViewClient()
