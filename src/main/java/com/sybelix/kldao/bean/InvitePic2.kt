/*
 * Same fields as InvitePic, yet the two types are not interchangeable in lists.
 */
package com.sybelix.kldao.bean

class InvitePic2 {
    var banner_id: String = ""
    var url: String = ""
    var title: String = ""
    var pic: String = ""
}
