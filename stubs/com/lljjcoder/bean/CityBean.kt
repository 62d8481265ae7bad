// Stand-in for the citypickerview library (not served by any registry here): a city and its districts.
package com.lljjcoder.bean

class CityBean(name: String, val cityList: List<DistrictBean>) {
    // A field plus a getter, so that callers can write both `name` and `getName()`.
    @JvmField
    var name: String? = name

    fun getName(): String? = name
}
