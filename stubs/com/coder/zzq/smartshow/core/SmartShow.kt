// Stand-in for SmartShow's core (com.coder.zzq.smartshow, not served by any registry here): keeps the
// application that toasts are shown with.
package com.coder.zzq.smartshow.core

import android.app.Application

object SmartShow {
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
