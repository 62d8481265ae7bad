/*
 * A banner item for the XBanner library whose two overrides expose imgUrl as the image and tittle
 * as the caption.
 */
package com.sybelix.kldao.bean

import com.stx.xhb.androidx.entity.BaseBannerInfo
import java.io.Serializable

class BannerInfo : BaseBannerInfo, Serializable {

    var imgUrl:String =""
    var tittle:String =""
    var id:String = ""

    override fun getXBannerUrl(): Any? {
        return imgUrl
    }

    override fun getXBannerTitle(): String? {
        return tittle
    }
}
