/*
 * Wraps an AMap location client in one shared instance: build sets the activity, single-shot flag
 * and interval, then startLocation creates a client that reports back to this object. Each result
 * is cached in MyConstant when it succeeded, passed to the optional ILocationListener, and stops
 * updates in single-shot mode. The settings are fields of the singleton, so a later build changes
 * them for every caller.
 */
package com.sybelix.kldao.utils.tools

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.sybelix.kldao.utils.app.MyConstant
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class LocationUtil private constructor(): AMapLocationListener {

    companion object {
        val instance: LocationUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationUtil()
        }
    }

    var activity: RxAppCompatActivity? = null
    var isOnceLocation = true  //是否只定位一次
    var interval: Long = 1000
    var mLocationClient: AMapLocationClient? = null
    var iLocationListener: ILocationListener? = null

    /**
     * Must run before startLocation, which dereferences activity with !!; it returns this so calls
     * chain, e.g. instance.build(act, false, 5000).startLocation(l).
     */
    fun build(activity: RxAppCompatActivity, isOnceLocation: Boolean =true,interval: Long = 1000): LocationUtil {
        this.activity = activity
        this.isOnceLocation = isOnceLocation
        this.interval = interval
        return this
    }

    fun startLocation(iLocationListener: ILocationListener? =null): AMapLocationClient {
        this.iLocationListener = iLocationListener
        val option = AMapLocationClientOption().apply {
            //true:是否只定位一次,false表示循环定位
            this.setOnceLocation(isOnceLocation)
            //能够获取到逆地址
            this.setNeedAddress(true)
            //设置定位间隔,单位毫秒
            this.setInterval(interval)
            //设置定位模式 高精度定位
            this.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        }
        // Stops and destroys any earlier client before the reference is replaced, so repeated calls don't leave
        // two clients reporting to this listener.
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        // Builds the client from the application context rather than the activity; the listener
        // and options are set before the client starts.
        mLocationClient = AMapLocationClient(activity!!.applicationContext).apply {
            this.setLocationListener(this@LocationUtil)
            this.setLocationOption(option)
            this.startLocation()
        }
        return mLocationClient!!
    }

    /**
     * The latest successful fix is stored in MyConstant before the listener runs, so the listener sees the
     * same values there.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Only results whose errorCode is LOCATION_SUCCESS update the cached coordinates; a failed
        // result leaves the previous values in place.
        amapLocation?.takeIf { it.errorCode == AMapLocation.LOCATION_SUCCESS }?.let {
            MyConstant.latitude = amapLocation.latitude
            MyConstant.longitude = amapLocation.longitude
            MyConstant.amapLocation = amapLocation
        }
        // The listener is called for failed results too, so it must check errorCode itself.
        iLocationListener?.onLocationChange(amapLocation!!)
        if (isOnceLocation) {
            mLocationClient?.stopLocation()
        }
    }


    interface ILocationListener {
        fun onLocationChange(amapLocation: AMapLocation)
    }

}
