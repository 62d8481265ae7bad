/*
 * Reports whether the device has step-sensing hardware, through a companion function that needs
 * only a Context to reach the sensor service.
 */
package com.sybelix.kldao.utils.tools

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

class StepCountCheckUtil(private val mContext: Context) {

    companion object {
        /**
         * 检测步数传感器工具方法

         * @return true ：支持计步传感器
         */
        fun isSupportStepCountSensor(context: Context): Boolean {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            //获取步数传感器
            val detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
            //获取计数传感器
            val countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            // Either sensor is enough, so a device with only a step detector or only a step
            // counter still returns true.
            return detectorSensor != null || countSensor != null
        }
    }
}
