// Plain stand-in for the AMap location SDK (not served by any registry here): one location fix.
package com.amap.api.location

/** errorCode 0 means a fix was found; otherwise latitude and longitude are 0 and errorInfo says why. */
class AMapLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var address: String = ""
    var errorCode: Int = 0
    var errorInfo: String = ""
}
