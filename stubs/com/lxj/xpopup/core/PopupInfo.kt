// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served by any registry here): the rules a
// builder gives to one popup.
package com.lxj.xpopup.core

/**
 * maxWidth and maxHeight of 0 mean no limit was set.
 */
data class PopupInfo(
    var dismissOnTouchOutside: Boolean = true,
    var dismissOnBackPressed: Boolean = true,
    var hasShadowBg: Boolean = true,
    var maxWidth: Int = 0,
    var maxHeight: Int = 0
)
