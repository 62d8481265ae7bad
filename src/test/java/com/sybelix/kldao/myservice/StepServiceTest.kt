/*
 * Tests the step counter service and the walk screen that shows its count. The main screen starts
 * the service once activity recognition is granted and a step sensor exists. The service then
 * listens to the fake sensor and keeps today's total in a LitePal StepEntity row, which the walk
 * screen reads. A step counter reports counts since boot, so the first reading becomes the base. A
 * step detector adds one per event to the row already there. Each test first resets LitePal so it
 * starts from an empty database.
 */
package com.sybelix.kldao.myservice

import android.Manifest
import android.app.Service
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.TextView
import com.sybelix.kldao.AppTest
import com.sybelix.kldao.R
import com.sybelix.kldao.bean.StepEntity
import com.sybelix.kldao.mvp.home.walk.WalkAct
import com.sybelix.kldao.mvp.main.MainAct
import com.sybelix.kldao.utils.tools.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class StepServiceTest : AppTest() {

    @Before
    fun freshDatabase() {
        // The LitePal stand-in keeps the first test's database open; each test gets a new one.
        LitePal::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
        (LitePal::class.java.getDeclaredField("createdTables").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both are getters, so every use reads the current application and its sensor manager shadow.
     */
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)

    /**
     * Builds a sensor of the given type and registers it, so the service finds it when it starts.
     */
    private fun device(type: Int): Sensor = ShadowSensor.newInstance(type).also { sensors.addSensor(it) }

    /**
     * Sends one sensor event per value, each carrying that single value.
     */
    private fun walk(sensor: Sensor, vararg values: Float) = values.forEach {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(it)).build())
    }

    /** Starts the service the way the main screen asks for it and waits until it listens to the sensor. */
    private fun startFromMain(): StepService {
        // Without this permission, the main screen does not start the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        launch(MainAct::class.java)
        val intent = shadowOf(app).nextStartedService
        assertEquals(StepService::class.java.name, intent.component!!.className)
        // Drives the service through onCreate and onStartCommand with the intent the main screen
        // sent, using flags 0 and start id 1.
        val service = Robolectric.buildService(StepService::class.java, intent).create().startCommand(0, 1).get()
        waitFor("sensor listener") { sensors.hasListener(service) }
        return service
    }

    /**
     * Returns today's row, or null if the service has not saved one yet.
     */
    private fun today() = LitePal.where("curDate = ?", DateUtils.getToday()).findFirst(StepEntity::class.java)

    @Test
    fun mainStartsTheCounterWhoseStepsTheWalkScreenShows() {
        val counter = device(Sensor.TYPE_STEP_COUNTER)
        startFromMain()
        walk(counter, 1000f, 1010f, 1025f) // counts since boot: the first is the base
        // The counter readings are 1000, 1010 and 1025. With 1000 as the base, 1025 - 1000 gives
        // 25 steps.
        assertEquals(25, today()!!.steps)

        val walkAct = launch(WalkAct::class.java).get()
        assertEquals(DateUtils.getToday(), walkAct.findViewById<TextView>(R.id.tvDate).text.toString())
        // The walk screen shows the same 25 from today's row, followed by the "步" suffix.
        assertEquals("25步", walkAct.findViewById<TextView>(R.id.tvWalkCount).text.toString())
    }

    @Test
    fun detectorStepsAddToWhatTodayAlreadyHas() {
        // Today's row starts at 5 steps before the service runs.
        StepEntity().apply { curDate = DateUtils.getToday(); steps = 5 }.save()
        val detector = device(Sensor.TYPE_STEP_DETECTOR)
        startFromMain()
        walk(detector, 1f, 1f, 1f)
        // Three detector events add 1 each, giving 5 + 3 = 8.
        assertEquals(8, today()!!.steps)
        // The steps go into the existing row, so there is still just one row for today.
        assertEquals(1, LitePal.where("curDate = ?", DateUtils.getToday()).count(StepEntity::class.java))
    }

    @Test
    fun theSystemsRestartWithoutAnIntentIsAccepted() {
        device(Sensor.TYPE_STEP_COUNTER)
        // The system recreates a killed START_STICKY service and starts it again with a null intent.
        val restarted: Service = Robolectric.buildService(StepService::class.java).create().get()
        // Called with a null intent, onStartCommand still returns START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1))
        // Its sensor thread finishes here, so it can't listen in on a later test's sensor.
        waitFor("sensor listener") { sensors.hasListener(restarted as StepService) }
    }

    @Test
    fun withoutAStepSensorNothingIsStartedAndTheWalkScreenShowsNoSteps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        launch(MainAct::class.java)
        // With no step sensor registered, the main screen starts no service.
        assertNull(shadowOf(app).nextStartedService)
        // With no row for today, the walk screen shows "0步".
        assertEquals("0步", launch(WalkAct::class.java).get().findViewById<TextView>(R.id.tvWalkCount).text.toString())
    }
}
