/*
 * Serializable contact keyed by common_id that shares name, sex, cardID, birthday, mobile and city
 * with BabyTimeBody.
 */
package com.sybelix.kldao.bean

import java.io.Serializable

class ChangYong:Serializable {
    var common_id: Int = 0  // 联系人ID
    var name: String = ""
    var sex: String = ""
    var cardID: String = ""
    var birthday: String = ""
    var mobile: String = ""
    var city: String = ""

}
