// Stand-in for SmartShow's SmartToast (com.coder.zzq.smartshow, not served by any registry here):
// every kind of message is shown as a plain short Android Toast.
package com.coder.zzq.smartshow.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.coder.zzq.smartshow.core.SmartShow

object SmartToast {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(msg: CharSequence?) = toast(msg)

    @JvmStatic
    fun success(msg: CharSequence?) = toast(msg)

    @JvmStatic
    fun error(msg: CharSequence?) = toast(msg)

    @JvmStatic
    fun fail(msg: CharSequence?) = toast(msg)

    @JvmStatic
    fun warning(msg: CharSequence?) = toast(msg)

    @JvmStatic
    fun waiting(msg: CharSequence?) = toast(msg)

    /**
     * A null or empty message shows nothing, and so does any message before SmartShow.init.
     * Calls from other threads are moved to the main thread.
     */
    private fun toast(msg: CharSequence?) {
        val application = SmartShow.application ?: return
        if (msg.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(application, msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }
}
