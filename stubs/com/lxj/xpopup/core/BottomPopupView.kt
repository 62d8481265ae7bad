// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, not served by any registry here): a sheet
// across the bottom of the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class BottomPopupView(context: Context) : BasePopupView(context) {

    override fun popupGravity(): Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    override fun fillsWidth(): Boolean = true
}
