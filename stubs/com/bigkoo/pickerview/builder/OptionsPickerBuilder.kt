// Stand-in for the Android-PickerView library (not served by any registry here): builds an option picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.configure.PickerOptions

class OptionsPickerBuilder(context: Context?, listener: OnOptionsSelectListener) {

    private val options = PickerOptions(context!!).also { it.optionsSelectListener = listener }

    fun setSubmitText(text: String): OptionsPickerBuilder {
        options.submitText = text
        return this
    }

    fun setCancelText(text: String): OptionsPickerBuilder {
        options.cancelText = text
        return this
    }

    fun setTitleText(text: String): OptionsPickerBuilder {
        options.titleText = text
        return this
    }

    /** Text size of the submit and cancel buttons, in sp. */
    fun setSubCalSize(size: Int): OptionsPickerBuilder {
        options.subCalSize = size
        return this
    }

    /** Text size of the title, in sp. */
    fun setTitleSize(size: Int): OptionsPickerBuilder {
        options.titleSize = size
        return this
    }

    /** Text size of the items, in sp. */
    fun setContentTextSize(size: Int): OptionsPickerBuilder {
        options.contentTextSize = size
        return this
    }

    fun <T> build(): OptionsPickerView<T> {
        return OptionsPickerView(options)
    }
}
