// Plain stand-in for the JPush SDK's common service (not served by any registry here; no push service behind it).
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The base the app's service extends; it offers no binding and does no work. */
open class JCommonService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
