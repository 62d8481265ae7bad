// Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize, not served by any registry
// here): holds the settings; nothing is rescaled.
package me.jessyan.autosize

import android.content.res.Resources

class AutoSizeConfig private constructor() {
    var isExcludeFontScale: Boolean = false

    /**
     * The device's screen height in pixels.
     */
    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = instance
    }
}
