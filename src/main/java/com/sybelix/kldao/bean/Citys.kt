/*
 * A city entry for a picker, where the picker text is name alone and city_id is not shown.
 */
package com.sybelix.kldao.bean

import com.contrarywind.interfaces.IPickerViewData

class Citys:IPickerViewData {
    var city_id: String = ""
    var name: String = ""

    override fun getPickerViewText(): String {
        return name
    }

}
