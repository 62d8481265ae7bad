// Stand-in for XPopup's PopupAnimator (com.lxj.xpopup, not served by any registry here): popups here
// appear and go without animation, so the default animator does nothing.
package com.lxj.xpopup.animator

open class PopupAnimator
