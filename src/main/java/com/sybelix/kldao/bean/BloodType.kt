/*
 * A picker entry whose displayed text is the name given to the constructor.
 */
package com.sybelix.kldao.bean

import com.contrarywind.interfaces.IPickerViewData

class BloodType(var name:String):IPickerViewData{
    override fun getPickerViewText(): String {
        return name
    }

}
