// Stand-in for the Android-PickerView library (not served by any registry here): the dialog a picker shows in.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions

/**
 * A dialog at the bottom of the screen: a bar with the cancel button, the title and the submit button,
 * over a row of wheels. Submit hands the choice to [onSubmit] and closes; cancel cancels the dialog.
 */
abstract class BasePickerView(protected val options: PickerOptions) {

    protected val context = options.context
    private val wheelRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }
    internal val dialog = Dialog(context)

    init {
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        val cancel = Button(context).apply {
            text = options.cancelText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize.toFloat())
            options.cancelColor?.let { setTextColor(it) }
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { dialog.cancel() }
        }
        val title = TextView(context).apply {
            text = options.titleText
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize.toFloat())
        }
        val submit = Button(context).apply {
            text = options.submitText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize.toFloat())
            options.submitColor?.let { setTextColor(it) }
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener {
                onSubmit(it)
                dismiss()
            }
        }
        bar.addView(cancel, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(wheelRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        dialog.setContentView(root)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** A wheel in the row, all wheels sharing the width. */
    protected fun addWheel(): NumberPicker {
        val wheel = NumberPicker(context)
        wheel.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wheel.wrapSelectorWheel = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, options.contentTextSize.toFloat(), context.resources.displayMetrics
            )
        }
        wheelRow.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return wheel
    }

    /** Puts [labels] on [wheel] (a single blank entry when empty) and selects the first. */
    protected fun setLabels(wheel: NumberPicker, labels: List<String>) {
        val shown = if (labels.isEmpty()) listOf(" ") else labels
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = shown.size - 1
        wheel.displayedValues = shown.toTypedArray()
        wheel.value = 0
    }

    protected abstract fun onSubmit(v: View)

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
