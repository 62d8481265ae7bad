// Stand-in for the citypickerview library (not served by any registry here): a province and its cities.
package com.lljjcoder.bean

class ProvinceBean(name: String, val cityList: List<CityBean>) {
    // A field plus a getter, so that callers can write both `name` and `getName()`.
    @JvmField
    var name: String? = name

    fun getName(): String? = name
}
