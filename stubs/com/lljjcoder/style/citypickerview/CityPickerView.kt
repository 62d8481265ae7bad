// Stand-in for the citypickerview library (not served by any registry here): a province/city/district picker.
package com.lljjcoder.style.citypickerview

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.citywheel.CityConfig

/**
 * The options picker's dialog with three linked wheels over [CityData]: the cities follow the chosen
 * province, the districts the chosen city. Submit calls onSelected with the three beans; the cancel
 * button, back or a touch outside call onCancel.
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
        val provinces = CityData.provinces
        val options = PickerOptions(context).apply {
            titleText = config.title
            optionsSelectListener = OnOptionsSelectListener { o1, o2, o3, _ ->
                val province = provinces[o1]
                val city = province.cityList[o2]
                listener?.onSelected(province, city, city.cityList[o3])
            }
        }
        val picker = OptionsPickerView<String>(options)
        picker.setPicker(
            provinces.map { it.name.orEmpty() },
            provinces.map { province -> province.cityList.map { it.name.orEmpty() } },
            provinces.map { province -> province.cityList.map { city -> city.cityList.map { it.name.orEmpty() } } }
        )
        picker.dialog.setOnCancelListener { listener?.onCancel() }
        picker.show()
    }
}
