/*
 * Runs as a sticky background service that counts steps from the device's step sensor and keeps a
 * total for each day in the database. onCreate loads today's stored count into currentStep,
 * registers a broadcast receiver, and then registers the sensor listener on a new thread.
 * onSensorChanged adds to currentStep, and saveStepData writes it into the StepEntity row whose
 * curDate equals currentDate, creating that row if it is missing. The receiver saves again on
 * screen, unlock, dialog, shutdown and clock broadcasts. On clock broadcasts it also lets isNewDay
 * move currentDate forward and reload the count.
 */
package com.sybelix.kldao.myservice

import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import com.sybelix.kldao.bean.StepEntity
import com.sybelix.kldao.utils.tools.DateUtils
import com.sybelix.kldao.utils.tools.MyLogUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.litepal.LitePal

/**

 * 计步服务。
 */
class StepService : Service(), SensorEventListener {
    //当前的步数 当前日期
    private var currentStep = 0
    private var currentDate = ""

    //有效能接收的传感器 0为计步传感器 1为步测器传感器
    private var stepSensor = -1
    private var sensorManager: SensorManager? = null
    private lateinit var mInfoReceiver: BroadcastReceiver

    //计步传感器的初始值是否已记录
    private var hasRecord = false

    //计步传感器第一次触发时的累计步数
    private var hasStepCount = 0

    //计步传感器触发前一次的计步数
    private var previousStepCount = 0
    /**
     * Today's count must be loaded before the listener starts, because every sensor event saves
     * currentStep under currentDate.
     */
    override fun onCreate() {
        super.onCreate()
        initTodayData()
        initBroadcastReceiver()
        // 获取传感器管理器的实例
        Thread { getStepDetector() }.start() //启动步数监听
    }

    // 初始化广播监听，广播包括：锁屏和解锁、关机、日期改变
    private fun initBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF) // 屏幕关闭
        filter.addAction(Intent.ACTION_SHUTDOWN) // 系统关闭
        filter.addAction(Intent.ACTION_USER_PRESENT) // 手机解锁
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        filter.addAction(Intent.ACTION_DATE_CHANGED) // 日期变化
        filter.addAction(Intent.ACTION_TIME_CHANGED) // 修改时间
        filter.addAction(Intent.ACTION_TIME_TICK) // 系统每分钟发送一次广播
        mInfoReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        saveStepData() // 屏幕关闭保存记录一次计步
                    }
                    Intent.ACTION_USER_PRESENT -> {
                        saveStepData() // 手机解锁保存记录一次计步
                    }
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                        saveStepData() // 关闭系统对话框时保存记录一次计步
                    }
                    // Saving first stores the count under the old date, before isNewDay may switch
                    // currentDate to the new day and reload its total.
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED -> {
                        saveStepData() // 时间/日期变化，重新初始化步数数据
                        isNewDay() // 判断是不是新的一天
                    }
                    // This broadcast arrives once a minute, so it is what lets the 00:00 check in
                    // isNewDay ever match.
                    Intent.ACTION_TIME_TICK -> {
                        saveStepData() // 时间/日期变化，重新初始化步数数据
                        isNewDay() // 判断是不是新的一天
                    }
                    Intent.ACTION_SHUTDOWN -> {
                        saveStepData() // 关机保存记录一次计步
                    }
                }
            }
        }
        registerReceiver(mInfoReceiver, filter)
    }

    // 初始化当天的计步数据
    private fun initTodayData() {
        // Resumes from the stored total for today after a restart; a date with no row starts at 0.
        currentDate = DateUtils.getToday()
        //查询当天的第一条记录，没有时返回null
        val entity = LitePal.where("curDate = ?", currentDate).findFirst(StepEntity::class.java)
        if (entity != null) {
            currentStep = entity.steps
        } else {
            currentStep = 0
        }
    }

    // 判断是否是新的一天
    private fun isNewDay() {
        val time = "00:00"
        val sdf = SimpleDateFormat("HH:mm")

        // Either a clock reading of exactly 00:00 or a change of date reloads the day's data; a
        // new date with no row yet gives a count of 0.
        if (time == sdf.format(Date()) || currentDate != DateUtils.getToday()) {
            initTodayData()
        }
    }

    // 获取传感器实例
    private fun getStepDetector() {
        if (sensorManager != null) {
            sensorManager = null
        }
        // 获取传感器管理器的实例
        sensorManager = this
            .getSystemService(SENSOR_SERVICE) as SensorManager
        addCountStepListener()
    }

    /**
     * 增加步数监听器
     */
    private fun addCountStepListener() {
        // 第一优先级使用TYPE_STEP_COUNTER
        val countSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // 第二优先级使用TYPE_STEP_DETECTOR
        val detectorSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        // The counter sensor is preferred. stepSensor records which kind was registered (0 or 1)
        // and stays -1 if neither exists, in which case no listener is registered.
        if (countSensor != null) {
            stepSensor = 0
            sensorManager!!.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else if (detectorSensor != null) {
            stepSensor = 1
            sensorManager!!.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * 监听事件
     * TYPE_STEP_COUNTER返回开机以来的累计步数，TYPE_STEP_DETECTOR每走一步返回1.0
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (stepSensor == 0) {
            // 获取自系统开机依赖走的步数，初始为0
            val tempStep = event.values[0].toInt()
            // The counter reports a running total since boot, so the first reading only sets the
            // baseline and adds nothing to currentStep.
            if (!hasRecord) {
                hasRecord = true
                hasStepCount = tempStep
            } else {
                // 当前计步数减去已经走的步数后在加上前一次的步数就等于前一次调用监听器到现在走的步数
                val thisStep = tempStep - hasStepCount
                currentStep += (thisStep - previousStepCount)
                previousStepCount = thisStep
            }
            saveStepData() // 保存一次性传感器数据
        } else if (stepSensor == 1) {
            // The detector sends one event per step, and only a value of 1.0 is counted.
            if (event.values[0] == 1.0f) {
                currentStep++
                saveStepData()
            }
        }
    }

    /**
     * 保存记录到数据库中
     */
    private fun saveStepData() {
        // curDate acts as the key: the first save of a day inserts its row, and every later save
        // overwrites that row's steps with currentStep.
        if (LitePal.where("curDate = ?", currentDate).count(StepEntity::class.java) == 0) {
            val firstStep = StepEntity()
            firstStep.curDate = currentDate
            firstStep.steps = currentStep
            firstStep.save()
        } else {
            val values = ContentValues()
            values.put("steps", currentStep)
            LitePal.updateAll(StepEntity::class.java, values, "curDate = ?", currentDate)
        }
        MyLogUtils.i("保存计步数量")
    }
    /**
     * 执行完onCreate之后的下一个回调函数
     */
    /**
     * 参数flags表示启动请求是否额外数据，startId指相应请求的唯一整数id
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // reloads today's count from the database.
        return START_STICKY
    }

    //销毁
    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        // Unregisters both registrations made in onCreate, so broadcasts and sensor events stop
        // triggering saves.
        unregisterReceiver(mInfoReceiver)
        sensorManager?.unregisterListener(this)
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
