/*
 * Describes one specification entry. Every field, ids included, is a String defaulting to empty.
 */
package com.sybelix.kldao.bean

class SpecificationsItem {
    var spec_id: String = ""
    var spec_name: String = ""
    var spec_type: String = ""
    var image: String = ""
    var size_image: String = ""
    var spec_value: String = ""
    /**
     * goods_id is a String here but an Int in SignUpGoods, so matching the two needs a conversion.
     */
    var goods_id: String = ""
    var sort: String = ""
    var status: String = ""
    var create_at: String = ""
    var selexStr: String = ""
}
