/*
 * Serializable address record with string fields plus two Int ids.
 */
package com.sybelix.kldao.bean

import java.io.Serializable

/**
 * 说明：地址信息
 */
class MyAddress : Serializable {
    var id: Int = 0
    var customerId: Int = 0
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var address: String = ""
    /**
     * The default is the String "0", so compare it as text, not as a number.
     */
    var isDefault: String = "0"
    var contacts: String = ""
    var phone: String = ""
}
