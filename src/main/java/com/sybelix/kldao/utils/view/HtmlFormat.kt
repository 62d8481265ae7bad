package com.sybelix.kldao.utils.view

/**
 * Turns an HTML fragment from the server into a page for WebView.loadDataWithBaseURL.
 */
object HtmlFormat {

    /**
     * Wraps html in a full page with a mobile viewport, and makes its images as wide as the screen
     * with their height following.
     */
    fun getNewContent(html: String): String {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{width:100% !important;height:auto !important;}" +
                "body{margin:0;padding:8px;word-wrap:break-word;}</style>" +
                "</head><body>" + html + "</body></html>"
    }
}
