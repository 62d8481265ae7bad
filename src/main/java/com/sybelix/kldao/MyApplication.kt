/*
 * Sets up the process-wide libraries when the app starts and tracks activities through lifecycle
 * callbacks. Each started activity and the most recently resumed one go to AppManager, and
 * destroyed ones are handed back to it. The companion keeps the application instance and a count
 * of started activities for other code to read.
 */
package com.sybelix.kldao

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.coder.zzq.smartshow.core.SmartShow
import com.sybelix.kldao.utils.tools.AppManager
import com.tencent.bugly.crashreport.CrashReport
import me.jessyan.autosize.AutoSizeConfig
import org.litepal.LitePalApplication
import update.UpdateAppUtils

class MyApplication : LitePalApplication() {

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        /**
         * Rises on each start and falls on each stop, so zero means no activity is currently
         * started.
         */
        var activityCounter = 0
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        UpdateAppUtils.init(this)
        //Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        SmartShow.init(this)
        AutoSizeConfig.getInstance().isExcludeFontScale = true
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {}

            override fun onActivityStarted(activity: Activity?) {
                activityCounter++
                AppManager.get().addActivity(activity!!)
            }

            override fun onActivityResumed(activity: Activity?) {
                AppManager.get().lastActivity = activity
            }

            override fun onActivityPaused(activity: Activity?) {}

            override fun onActivityStopped(activity: Activity?) {
                activityCounter--
            }

            override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity?) {
                AppManager.get().finishActivity(activity)
            }
        })

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs here, before onCreate, so classes in secondary dex files can load once onCreate
        // starts.
        MultiDex.install(this);
    }


}
