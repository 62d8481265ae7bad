/*
 * A callback that receives an integer label when a popup is dismissed.
 */
package com.sybelix.kldao.dialog

interface IPopupDismiss {

    fun onDismiss(label: Int)
}
