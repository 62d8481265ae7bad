// Plain stand-in for the AMap location SDK (not served by any registry here): the client's settings.
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode {
        Hight_Accuracy
    }

    internal var onceLocation = false
    internal var needAddress = true
    internal var interval = 2000L

    fun setOnceLocation(once: Boolean): AMapLocationClientOption {
        onceLocation = once
        return this
    }

    fun setNeedAddress(need: Boolean): AMapLocationClientOption {
        needAddress = need
        return this
    }

    fun setInterval(millis: Long): AMapLocationClientOption {
        interval = millis
        return this
    }

    fun setLocationMode(mode: AMapLocationMode): AMapLocationClientOption = this
}
