// Plain stand-in for the JPush SDK's message receiver (not served by any registry here; no push service behind it).
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The base the app's receiver extends; with no push service nothing is delivered, so it ignores what it gets. */
open class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
