// Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup, not served by any registry here).
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
