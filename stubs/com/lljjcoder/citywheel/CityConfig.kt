// Stand-in for the citypickerview library (not served by any registry here): how the picker looks.
package com.lljjcoder.citywheel

class CityConfig private constructor(val title: String) {

    class Builder {
        fun build(): CityConfig = CityConfig("选择地区")
    }
}
