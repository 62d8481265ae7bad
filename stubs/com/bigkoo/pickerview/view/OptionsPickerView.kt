// Stand-in for the Android-PickerView library (not served by any registry here): picks one item per column.
package com.bigkoo.pickerview.view

import android.view.View
import android.widget.NumberPicker
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.interfaces.IPickerViewData

/**
 * Up to three linked columns: the second offers the items listed for the first column's choice, the
 * third those listed for the first two. Submit calls the listener with the three indexes (0 for a
 * column that is not there). Nothing is called back when the first column is empty.
 */
class OptionsPickerView<T>(options: PickerOptions) : BasePickerView(options) {

    private var items1: List<*> = emptyList<Any>()
    private var items2: List<List<*>>? = null
    private var items3: List<List<List<*>>>? = null
    private val wheel1 = addWheel()
    private var wheel2: NumberPicker? = null
    private var wheel3: NumberPicker? = null

    // The lists are typed loosely so that a view held as OptionsPickerView<*> still takes them.
    fun setPicker(options1Items: List<*>, options2Items: List<List<*>>? = null, options3Items: List<List<List<*>>>? = null) {
        items1 = options1Items
        items2 = options2Items
        items3 = options3Items
        if (options2Items != null && wheel2 == null) {
            wheel2 = addWheel()
        }
        if (options3Items != null && wheel3 == null) {
            wheel3 = addWheel()
        }
        setLabels(wheel1, options1Items.map { label(it) })
        wheel1.setOnValueChangedListener { _, _, _ -> fillSecond() }
        wheel2?.setOnValueChangedListener { _, _, _ -> fillThird() }
        fillSecond()
    }

    private fun fillSecond() {
        val wheel = wheel2 ?: return
        setLabels(wheel, second().map { label(it) })
        fillThird()
    }

    private fun fillThird() {
        val wheel = wheel3 ?: return
        setLabels(wheel, third().map { label(it) })
    }

    private fun second(): List<*> = items2?.getOrNull(wheel1.value) ?: emptyList<Any>()

    private fun third(): List<*> = items3?.getOrNull(wheel1.value)?.getOrNull(wheel2?.value ?: 0) ?: emptyList<Any>()

    private fun label(item: Any?): String = if (item is IPickerViewData) item.getPickerViewText() else item.toString()

    override fun onSubmit(v: View) {
        if (items1.isEmpty()) {
            return
        }
        val o1 = wheel1.value
        options.optionsSelectListener?.onOptionsSelect(o1, wheel2?.value ?: 0, wheel3?.value ?: 0, v)
    }
}
