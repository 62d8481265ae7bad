/*
 * Holds one picker option; the picker displays only name, never district_id.
 */
package com.sybelix.kldao.bean

import com.contrarywind.interfaces.IPickerViewData

class Countys : IPickerViewData {
    var district_id = ""
    var name = ""

    override fun getPickerViewText(): String {
        return name
    }
}
