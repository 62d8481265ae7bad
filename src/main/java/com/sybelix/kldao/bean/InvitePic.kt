/*
 * Four string fields, the same shape as InvitePic2 but a separate type.
 */
package com.sybelix.kldao.bean

class InvitePic {
    var banner_id: String = ""
    var url: String = ""
    var title: String = ""
    var pic: String = ""
}
