/*
 * Opens the HTML page screen once for each type from 0 to 4 and checks the title and loaded URL
 * that each type picks.
 */
package com.sybelix.kldao.mvp

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.utils.app.AppSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HtmlPageActTest : AppTest() {

    @Test
    fun eachTypeShowsItsTitleAndPage() {
        // Set from the server's config when the app starts (MainPresenter).
        AppSetting.agreement_link = server.baseUrl + "index/index/agreement"
        // Type 0 is launched without a "url" extra, so its page can only come from
        // AppSetting.agreement_link, while types 1 to 4 all get the same article URL.
        val shown = (0..4).map { type ->
            val page = launch(HtmlPageAct::class.java, Bundle().apply {
                putInt("type", type)
                if (type > 0) putString("url", server.baseUrl + "articles/1")
            }).get()
            // Each type becomes one "title URL" string, so the five results compare as a single
            // list.
            page.findViewById<TextView>(R.id.tvTitle).text.toString() + " " + shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        }
        val article = server.baseUrl + "articles/1"
        // Index i of the list is the result for type i.
        assertEquals(listOf("用户协议 ${server.baseUrl}index/index/agreement", "积分规则 $article", "文章详情 $article", "详情 $article", "活动规则 $article"), shown)
    }
}
