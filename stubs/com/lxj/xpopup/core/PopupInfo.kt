// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served by any registry here): the rules a
// builder gives to one popup.
package com.lxj.xpopup.core

/**
 * maxWidth of 0 means no limit was set.
 */
data class PopupInfo(
    var dismissOnTouchOutside: Boolean = true,
    var dismissOnBackPressed: Boolean = true,
    var hasShadowBg: Boolean = true,
    var maxWidth: Int = 0
)
