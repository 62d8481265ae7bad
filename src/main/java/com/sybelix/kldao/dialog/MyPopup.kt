/*
 * Wraps an XPopup confirm dialog whose title, message and two button texts are stored as fields.
 * Each show overload overwrites some of those fields and then calls show(cancelable), which builds
 * and displays the dialog. Fields that are not passed keep their values from earlier calls on the
 * same instance, so texts and labels carry over between calls. Button presses reach the optional
 * IPopupDismiss as the integer label tied to the pressed button.
 */
package com.sybelix.kldao.dialog

import android.content.Context

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.sybelix.kldao.utils.tools.StringUtil

class MyPopup {
    private var textUp: String = "提示"
    private var textDown: String =""
    private var textLeft: String = ""
    private var textRight: String = ""
    /**
     * Sent to onDismiss when the confirm (right) button is pressed; leftLabel is sent on cancel.
     * They default to 1 and 0.
     */
    private var rightlabel = 1
    private var leftLabel:Int = 0
    private val context: Context
    private var idissmiss: IPopupDismiss? = null
    constructor( context: Context){
        this.context = context
    }
    constructor(context: Context, idissmiss: IPopupDismiss) {
        this.context = context
        this.idissmiss = idissmiss
    }

    /**
     * Unlike the overload that follows, this one leaves leftLabel unchanged.
     */
    fun show(textUp: String, textDown: String, textLeft: String, textRight: String, rightlabel: Int, cancelable: Boolean = false) {
        this.textUp = textUp
        this.textDown = textDown
        this.textLeft = textLeft
        this.textRight = textRight
        this.rightlabel = rightlabel
        show(cancelable)
    }

    fun show(textDown: String, textLeft: String, textRight: String, leftLabel: Int, rightlabel: Int, cancelable: Boolean = false) {
        this.textDown = textDown
        this.textLeft = textLeft
        this.textRight = textRight
        this.leftLabel = leftLabel
        this.rightlabel = rightlabel
        show(cancelable)
    }

    fun show(textDown: String, textLeft: String, textRight: String, rightlabel: Int, cancelable: Boolean = false) {
        this.textDown = textDown
        this.textLeft = textLeft
        this.textRight = textRight
        this.rightlabel = rightlabel
        show(cancelable)
    }

    fun show(textDown: String, textRight: String, rightlabel: Int, cancelable: Boolean = false) {
        this.textDown = textDown
        this.textRight = textRight
        this.rightlabel = rightlabel
        show(cancelable)
    }

    /**
     * Keeps the current textLeft, so a left button set by an earlier call stays visible.
     */
    fun show(textUp: String, textDown: String, textRight: String, cancelable: Boolean = false) {
        this.textUp = textUp
        this.textDown = textDown
        this.textRight = textRight
        show(cancelable)
    }

    fun show(textDown: String, textRight: String, cancelable: Boolean = false) {
        this.textDown = textDown
        this.textRight = textRight
        show(cancelable)
    }

    /**
     * cancelable drives both touch-outside and back-press dismissal; with the default false, only
     * the buttons close the dialog.
     */
    fun show(cancelable: Boolean = false) {
        // The cancel button is hidden when there is no left text
        XPopup.Builder(context)
            .dismissOnTouchOutside(cancelable) .dismissOnBackPressed(cancelable)
            .asConfirm(textUp, textDown, textLeft, textRight,  object : OnConfirmListener {
                override fun onConfirm() {
                    // Without this check, a popup built with the one-argument constructor would
                    // hit the !! on a null listener.
                    if (idissmiss != null) {
                        idissmiss!!.onDismiss(rightlabel)
                    }
                }
            }, object : OnCancelListener {
                override fun onCancel() {
                    if (idissmiss != null) {
                        idissmiss!!.onDismiss(leftLabel)
                    }
                }
            }, StringUtil.isEmpty(textLeft))
            .show()

    }
}
