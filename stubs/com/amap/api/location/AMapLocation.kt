// Plain stand-in for the AMap location SDK (not served by any registry here): one location fix.
package com.amap.api.location

/** Without a fix, errorCode is not [LOCATION_SUCCESS], latitude and longitude are 0 and city is empty. */
class AMapLocation {
    var errorCode: Int = LOCATION_SUCCESS
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String = ""

    companion object {
        const val LOCATION_SUCCESS = 0
        const val ERROR_CODE_FAILURE_LOCATION = 6
    }
}
