// Stand-in for the Android-PickerView library (not served by any registry here): the text a picker shows for an item.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
