// Stand-in for the LitePal ORM (not served by any registry here): the application that hands LitePal its context.
package org.litepal

import android.app.Application

open class LitePalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(this)
    }
}
