// Stand-in for the XBanner library (not served by any registry here): what a banner item shows.
package com.stx.xhb.androidx.entity

interface BaseBannerInfo {
    fun getXBannerUrl(): Any?
    fun getXBannerTitle(): String?
}
