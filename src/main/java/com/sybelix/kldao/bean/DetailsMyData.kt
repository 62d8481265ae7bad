/*
 * Pairs two display strings, copied from the constructor into mutable properties.
 */
package com.sybelix.kldao.bean

class DetailsMyData(title1: String, title2: String) {
    var title1 = ""
    var title2 = ""

    init {
        this.title1 = title1
        this.title2 = title2
    }

}
