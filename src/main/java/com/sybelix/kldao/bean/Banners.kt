/*
 * A banner record with id, link, title and picture, all strings that default to empty.
 */
package com.sybelix.kldao.bean

class Banners {
    var banner_id: String = ""
    var url: String = ""
    var title: String = ""
    var pic: String = ""

}
