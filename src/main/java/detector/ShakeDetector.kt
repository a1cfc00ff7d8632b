package detector

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.ImageView
import kotlin.math.sqrt

/**
 * 摇一摇检测。While started, it hears the accelerometer of the view's device and tells [listener]
 * when the phone is shaken: an acceleration past [SHAKE_G] times gravity.
 */
class ShakeDetector(view: ImageView) : SensorEventListener {
    interface Listener {
        fun onShake()
    }

    var listener: Listener? = null
    private val sensorManager = view.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun start() {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (sqrt(x * x + y * y + z * z) > SHAKE_G * SensorManager.GRAVITY_EARTH) {
            listener?.onShake()
        }
    }

    // The accuracy of the readings changes nothing here.
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    companion object {
        const val SHAKE_G = 2.5f
    }
}
