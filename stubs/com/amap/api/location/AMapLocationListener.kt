// Plain stand-in for the AMap location SDK (not served by any registry here): receives the client's fixes.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(amapLocation: AMapLocation?)
}
