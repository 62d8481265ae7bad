/*
 * Static helpers that query the Android system: whether a service or app is present, whether an
 * activity is on top, fingerprint readiness, the app version and SDK level, a device-derived
 * pseudo ID, and launching an activity with an optional bundle. No method keeps state or depends
 * on another. Most read system services or Build fields on each call. The fingerprint check also
 * shows warning toasts as a side effect.
 */
package com.sybelix.kldao.utils.tools

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import com.coder.zzq.smartshow.toast.SmartToast
import java.util.UUID

object SystemUtils {

    /**
     * Treats the service as running when the activity manager returns a non-null control panel
     * intent for the fixed component name; no other running-service data is read.
     */
    fun isRunService(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val componentName = ComponentName(
            "com.dqyt.tradeunion.myservice",
            "StepService"
        )
        val serviceControlPanelIntent =
            activityManager.getRunningServiceControlPanel(componentName)
        return serviceControlPanelIntent != null
    }


    //是否是鸿蒙系统
    @SuppressLint("PrivateApi")
    fun isHarmonyOSa(): Boolean {
        // Loads a vendor build class by reflection and calls its static brand getter; any failure
        // to find or invoke it, as on devices without that class, yields false.
        return try {
            val clsBuildEx = Class.forName("com.huawei.system.BuildEx")
            val invoke = clsBuildEx.getMethod("getOsBrand")
            val classLoader = clsBuildEx.classLoader
            // A loader with no parent is the root loader, so the result only counts when the class
            // comes from the system rather than from an app's own code.
            if (classLoader != null && classLoader.parent == null) {
                "harmony" == invoke.invoke(clsBuildEx)
            } else false
        } catch (ignore: Exception) {
            false
        }
    }


    /**
     * 指纹识别支持
     */
    fun supportFingerprint(context: Context): Boolean {
        // FingerprintManager exists from API 23; below that the method warns and returns false
        // without touching the service.
        return if (Build.VERSION.SDK_INT < 23) {
            SmartToast.warning("您的系统版本过低，不支持指纹功能")
            false
        } else {
            val fingerprintManager = context.getSystemService(
                FingerprintManager::class.java
            )
            // Hardware is checked before enrollment, so each failure shows exactly one toast
            // naming the first missing requirement.
            if (!fingerprintManager.isHardwareDetected) {
                SmartToast.warning("您的手机不支持指纹功能")
                return false
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                SmartToast.warning("您至少需要在系统设置中添加一个指纹")
                return false
            }
            true
        }
    }


    /**
     * 打开页面
     * @param context  安卓上下文
     * @param pclass 要打开的activity
     */
    fun openActivity(context: Context, pclass: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, pclass)
        if (bundle != null) {
            // The bundle travels as one nested extra under the key "bundle", so the target must
            // read it with that key rather than from its top-level extras.
            intent.putExtra("bundle", bundle)
        }
        context.startActivity(intent)
    }

    /**
     * 检查activity是否在任务栈的最前端
     */
    fun isForeground(context: Context?, className: String): Boolean {
        // A null context or empty class name returns false without querying the system.
        if (context == null || StringUtil.isEmpty(className)) {
            return false
        }
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn: ComponentName = list[0].topActivity!!
            // Compares the fully qualified class name of the top task's top activity, so a simple
            // class name never matches.
            if (className == cpn.className) {
                return true
            }
        }
        return false
    }

    /**
     * 获取apk的版本号
     * @param context  安卓上下文
     */
    fun getAppVersion(context: Context): String {
        try {
            val packageName = context.packageName
            // Any exception during the lookup yields an empty string instead of a version name.
            return context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            return ""
        }
    }

    fun getUniquePsuedoID(): String {
        // Each Build field adds one digit, its length mod 10, after the fixed prefix "35"; e.g. a
        // 6-character BOARD adds 6 and a 12-character BRAND adds 2, giving 15 characters in total.
        var devIdShort = "35" + (Build.BOARD.length % 10) + (Build.BRAND.length % 10)
        devIdShort += (Build.CPU_ABI.length % 10).toString() + (Build.DEVICE.length % 10)
        devIdShort += (Build.DISPLAY.length % 10).toString() + (Build.HOST.length % 10)
        devIdShort += (Build.ID.length % 10).toString() + (Build.MANUFACTURER.length % 10)
        devIdShort += (Build.MODEL.length % 10).toString() + (Build.PRODUCT.length % 10)
        devIdShort += (Build.TAGS.length % 10).toString() + (Build.TYPE.length % 10)
        devIdShort += (Build.USER.length % 10).toString() //13 digits

        // If the SERIAL field cannot be read, the fixed text "serial" is hashed instead, so the ID
        // then depends only on the build fields.
        var serial: String
        try {
            // The UUID's high 64 bits come from the digit string's hash and its low bits from the
            // serial's hash, so the same build fields and serial always give the same ID.
            serial = Build::class.java.getField("SERIAL").get(null).toString()
            //使用serial号
            return UUID(devIdShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (e: Exception) {
            //serial需要一个初始化
            serial = "serial" // 随便一个初始化
            //使用硬件信息拼凑出来的15位号码
            return UUID(devIdShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        }
    }

    fun getSDKVersionNumber(): Int {
        var sdkVersion = 0
        // Returns SDK_INT directly; 0 is returned only if reading it throws NumberFormatException.
        sdkVersion = try {
            Build.VERSION.SDK_INT
        } catch (e: NumberFormatException) {
            0
        }
        return sdkVersion
    }

    /**
     * 判断相应的App是否安装
     * @param packageName 若想判断QQ，则改为com.tencent.mobileqq，若想判断微信，则改为com.tencent.mm
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        //获取手机系统的所有APP包名，然后进行一一比较
        val pinfo = packageManager.getInstalledPackages(0)
        // Matching is an exact, case-sensitive comparison against every package name returned by
        // getInstalledPackages with no flags.
        val pName: MutableList<String> = ArrayList()
        for (i in pinfo.indices) {
            pName.add(pinfo[i].packageName)
        }
        return pName.contains(packageName)
    }
}
