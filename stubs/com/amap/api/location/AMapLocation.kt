// Plain stand-in for the AMap location SDK (not served by any registry here): one location fix.
package com.amap.api.location

/** Without a fix, latitude and longitude are 0 and city is empty. */
class AMapLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String = ""
}
