// Stand-in for the citypickerview library (not served by any registry here): a district.
package com.lljjcoder.bean

class DistrictBean(name: String) {
    // A field plus a getter, so that callers can write both `name` and `getName()`.
    @JvmField
    var name: String? = name

    fun getName(): String? = name
}
