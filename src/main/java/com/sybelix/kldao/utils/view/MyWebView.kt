/*
 * A WebView with a thin horizontal progress bar added as a child view. It turns JavaScript on and
 * zoom off, and installs a chrome client that drives the bar and hides a page footer element with
 * injected script. The bar uses absolute layout params, so onScrollChanged moves it to the current
 * scroll offset to keep it at the visible top. Two optional callbacks can be registered: one runs
 * after every draw pass and one receives each scroll change.
 */
package com.sybelix.kldao.utils.view

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar
import com.sybelix.kldao.R
import com.sybelix.kldao.dialog.MyPopup
import com.sybelix.kldao.utils.tools.AppManager

class MyWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    private val progressbar: ProgressBar
    private var playFinish: PlayFinish? = null
    private var onScrollChangeListener: OnScrollChangeListener? = null

    init {
        progressbar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // The bar is 3 px high at (0, 0). These must be AbsoluteLayout params because
        // onScrollChanged casts the bar's params to that type.
        progressbar.layoutParams = AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0)

        val drawable = context.resources.getDrawable(R.drawable.webview_progress_bar)
        progressbar.progressDrawable = drawable
        addView(progressbar)

        webChromeClient = WebChromeClient()
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The mixed-content setting is only available above KITKAT, hence the SDK check.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    // 设置content滚动的时候，同样的移动progressBar
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val params = progressbar.layoutParams as AbsoluteLayout.LayoutParams
        params.x = l
        // Placing the bar at the scroll offset (l, t) keeps it at the visible top-left instead of
        // letting it scroll away with the content.
        params.y = t
        progressbar.layoutParams = params

        if (onScrollChangeListener != null) onScrollChangeListener!!.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This runs after every draw, not once per page, so the listener can be called many times.
        if (playFinish != null) playFinish!!.onPlayFinish()
    }

    fun setPlayFinish(playFinish: PlayFinish) {
        this.playFinish = playFinish
    }

    interface PlayFinish {
        fun onPlayFinish()
    }

    fun setOnScrollChangeListener(onScrollChangeListener: OnScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener
    }

    interface OnScrollChangeListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    inner class WebChromeClient : android.webkit.WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar is hidden. Any lower value shows it again and sets its progress, so a
            // new load brings it back.
            if (newProgress == 100) {
                progressbar.visibility = View.GONE
            } else {
                if (progressbar.visibility == View.GONE)
                    progressbar.visibility = View.VISIBLE
                progressbar.progress = newProgress
            }
            // 隐藏页面底部广告栏
            val url = "javascript:function setTop(){" +
                    "document.querySelector('.ad-footer').style.display=\"none\";" +
                    "}" +
                    "setTop();"
            // The script is injected on every progress update, so the footer is hidden again as
            // the page fills in.
            view.loadUrl(url)
            super.onProgressChanged(view, newProgress)
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AppManager.get().lastActivity?.let {
                MyPopup(it)
            }
            builder!!.show(message, "确定")
            // Confirming right away lets the page's alert call return without waiting for the
            // popup. Returning true stops the default dialog.
            result.confirm()
            return true
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        // Any requested position is replaced by (0, 0), so scrollTo on this view always resets to
        // the origin.
        super.scrollTo(0, 0)
    }
}
