// Stand-in for the citypickerview library (not served by any registry here): a province/city/district picker.
package com.lljjcoder.style.citypickerview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.citywheel.CityConfig

/**
 * A dialog at the bottom of the screen with three linked wheels over [CityData]: the cities follow the
 * chosen province, the districts the chosen city. Submit calls onSelected with the three beans; the
 * cancel button, back or a touch outside call onCancel.
 */
class CityPickerView {

    private lateinit var context: Context
    private var config = CityConfig.Builder().build()
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context) {
        this.context = context
    }

    fun setConfig(config: CityConfig) {
        this.config = config
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun showCityPicker() {
        val dialog = Dialog(context)
        val provinces = CityData.provinces
        val provinceWheel = wheel()
        val cityWheel = wheel()
        val districtWheel = wheel()

        fun fillDistricts() {
            val city = provinces[provinceWheel.value].cityList[cityWheel.value]
            setLabels(districtWheel, city.cityList.map { it.name.orEmpty() })
        }

        fun fillCities() {
            setLabels(cityWheel, provinces[provinceWheel.value].cityList.map { it.name.orEmpty() })
            fillDistricts()
        }
        setLabels(provinceWheel, provinces.map { it.name.orEmpty() })
        fillCities()
        provinceWheel.setOnValueChangedListener { _, _, _ -> fillCities() }
        cityWheel.setOnValueChangedListener { _, _, _ -> fillDistricts() }

        val cancel = Button(context).apply {
            text = "取消"
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { dialog.cancel() }
        }
        val title = TextView(context).apply {
            text = config.title
            gravity = Gravity.CENTER
        }
        val submit = Button(context).apply {
            text = "确定"
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener {
                val province = provinces[provinceWheel.value]
                val city = province.cityList[cityWheel.value.coerceAtMost(province.cityList.size - 1)]
                val district = city.cityList[districtWheel.value.coerceAtMost(city.cityList.size - 1)]
                dialog.dismiss()
                listener?.onSelected(province, city, district)
            }
        }
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(cancel, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(submit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val wheels = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            for (wheel in listOf(provinceWheel, cityWheel, districtWheel)) {
                addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(wheels, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        dialog.setContentView(root)
        dialog.setOnCancelListener { listener?.onCancel() }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    private fun wheel(): NumberPicker = NumberPicker(context).apply {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    private fun setLabels(wheel: NumberPicker, labels: List<String>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = labels.size - 1
        wheel.displayedValues = labels.toTypedArray()
        wheel.value = 0
    }
}
