// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served by any registry here): a popup
// in the middle of the screen.
package com.lxj.xpopup.core

import android.content.Context
import com.lxj.xpopup.util.XPopupUtils

open class CenterPopupView(context: Context) : BasePopupView(context) {

    /**
     * The popup keeps to 85% of the window width.
     */
    override fun getMaxWidth(): Int = (XPopupUtils.getWindowWidth(context) * .85f).toInt()
}
