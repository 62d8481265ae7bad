package com.sybelix.kldao.mvp.activity.invitation

import android.webkit.WebViewClient

/**
 * Keeps links of the invitation rules inside the screen's WebView instead of handing them to a
 * browser.
 */
class InvitationWebViewClient : WebViewClient()
