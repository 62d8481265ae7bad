// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served by any registry here): a popup
// in the middle of the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import com.lxj.xpopup.util.XPopupUtils

open class CenterPopupView(context: Context) : BasePopupView(context) {

    /**
     * Without a maxWidth from the builder, the popup keeps to 85% of the window width.
     */
    override fun getMaxWidth(): Int {
        return if (popupInfo.maxWidth == 0) (XPopupUtils.getWindowWidth(context) * .85f).toInt()
        else popupInfo.maxWidth
    }

    override fun popupGravity(): Int = Gravity.CENTER
}
