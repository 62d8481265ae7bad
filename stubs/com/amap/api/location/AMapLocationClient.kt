// Plain stand-in for the AMap location SDK (not served by any registry here): reports the device's last known location from Android's LocationManager.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

/**
 * startLocation looks up the newest last known location of the enabled providers on a
 * background thread, fills city from a [Geocoder] when the option asks for the address and one is
 * available, and reports it to the listener on the main thread (an empty location with an error code without
 * location permission or when no location is known). Unless the option asks for one fix only, it
 * reports again every interval until stopLocation.
 */
class AMapLocationClient(context: Context) {

    private val context = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false
    private val next = Runnable { locate() }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        started = true
        locate()
    }

    fun stopLocation() {
        started = false
        mainHandler.removeCallbacks(next)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun locate() {
        val option = option
        Thread {
            val result = find(option.needAddress)
            mainHandler.post {
                if (!started) return@post
                listener?.onLocationChanged(result)
                if (!option.onceLocation && started) mainHandler.postDelayed(next, option.interval)
            }
        }.start()
    }

    private fun find(needAddress: Boolean): AMapLocation {
        val result = AMapLocation()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var best: Location? = null
        try {
            for (provider in manager.getProviders(true)) {
                val location = manager.getLastKnownLocation(provider) ?: continue
                if (best == null || location.time > best.time) best = location
            }
        } catch (e: SecurityException) {
            best = null
        }
        if (best == null) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION
            return result
        }
        result.latitude = best.latitude
        result.longitude = best.longitude
        if (needAddress && Geocoder.isPresent()) {
            try {
                @Suppress("DEPRECATION")
                Geocoder(context).getFromLocation(best.latitude, best.longitude, 1)?.firstOrNull()?.let {
                    result.city = it.locality ?: it.subAdminArea ?: ""
                }
            } catch (e: Exception) {
                // No geocoding service or network: the fix is reported without its address.
            }
        }
        return result
    }
}
