/*
 * Province entry that a picker view can list.
 */
package com.sybelix.kldao.bean

import com.contrarywind.interfaces.IPickerViewData

class Provincess : IPickerViewData {
    var province_id: String = ""
    var name: String = ""

    /**
     * The picker shows name, which is empty until set.
     */
    override fun getPickerViewText(): String {
        return name

    }
}
