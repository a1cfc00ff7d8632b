/*
 * Runs as a single Robolectric test that drives the library as an app would. First an AdViewHolder
 * shows a text ad handed to its relay and passes the close on to the app's listener. Then a
 * StartupCtaController on a CTARelativeLayout reacts to a tilt, a shake and a swipe, sent through
 * a shadowed accelerometer and touches. Everything runs on the main looper, moved forward by
 * frames, and each stage prints what the views show and what the listener heard.
 */
package example

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.advert.display.AdViewHolder
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.bean.Ad
import cn.callalin.android.sdk.advert.bean.AdItem
import cn.callalin.android.sdk.advert.bean.Content
import cn.callalin.android.sdk.advert.bean.Style
import cn.callalin.android.sdk.priv.item.startup.StartupCtaController
import cn.callalin.join.priv.core.advert.utils.ui.CTARelativeLayout
import model.AdViewParam
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSensor
import params.AdDisplayContext
import testutil.RecordingListener
import testutil.logs
import testutil.touch
import java.time.Duration

/**
 * An app's part: it hosts the ads in a FragmentActivity, plays the ad loader for a text ad and sets
 * up a startup ad's swipe/shake/tilt CTA, then prints what the library did. Run it with
 * `mvn test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Pausing the choreographer makes animation frames run only when the looper clock is
        // moved, so the bouncing CTA cannot keep the test from ending.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        sensors.addSensor(accelerometer)
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(screen)
        fun frames(tenths: Int) = repeat(tenths) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

        // The text ad: the loader hands the relay a handler for an item it made.
        val listener = RecordingListener()
        // The listener is set before the ad loads, so it hears both the load and the close.
        val holder = AdViewHolder(Ad(1001), AdDisplayContext(activity)).also { it.listener = listener }
        screen.addView(holder.adView)
        val item = AdItem("text", 1, Content("夏日清凉好物", "广告", style = Style("#333333", 16, "#FFF8E1")), closeable = true)
        // The handler's event listener is the relay itself, so its events pass through the holder
        // to the app's listener.
        holder.relay.onAdLoaded(listOf(AdHandler(item, holder.relay, activity)))
        frames(1)
        println("text ad shows: " + holder.adView.findViewById<TextView>(R.id.contentView).text +
            " / label: " + holder.adView.findViewById<TextView>(R.id.labelView).text)
        holder.adView.findViewById<android.view.View>(R.id.close).performClick()
        println("after close the app heard: " + listener.events)

        // The startup ad: a swipe, shake and tilt CTA in the ad's CTARelativeLayout.
        val ctaLayout = CTARelativeLayout(activity)
        val root = FrameLayout(activity).apply { id = R.id.join_ad__ids_ad_click_area }
        val contentArea = FrameLayout(activity)
        root.addView(contentArea)
        ctaLayout.addView(root)
        // -1 is MATCH_PARENT for the width, and the CTA layout gets a fixed height of 300 pixels.
        screen.addView(ctaLayout, LinearLayout.LayoutParams(-1, 300))
        val splash = AdItem("splash", content = Content(url = "https://example.org/splash"), slideEnabled = true)
        val controller = StartupCtaController(AdViewParam(root, Ad(1002)), AdHandler(splash, listener, activity))
        controller.ctaLayout = ctaLayout
        // Both shake and tilt are turned on, which needs the FragmentActivity behind root.
        controller.setupInteractiveCta(contentArea, "立即查看", true, true)
        frames(5)
        println("startup CTA title: " + root.findViewById<TextView>(R.id.title).text +
            ", bouncing at y=" + root.findViewById<android.view.View>(R.id.join_ad__ids_cta_click_area).translationY)
        // x = 4.9 and y = 8.5 are about 9.8 × sin 30° and 9.8 × cos 30°, a phone turned 30 degrees
        // to the left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(4.9f, 8.5f, 0f)).build())
        println("phone turned 30 degrees: title turned to " + root.findViewById<TextView>(R.id.title).rotation)
        val shake = controller.shakeHelper
        // A reading with 30 on the z axis is sent as the shake. Comparing shakeHelper with the one
        // kept before shows whether detection restarted.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 9.8f, 30f)).build())
        println("after a shake the app heard: " + listener.events + ", opened: " + shadowOf(activity).nextStartedActivity?.dataString +
            ", detection restarted: " + (controller.shakeHelper !== shake))
        Thread.sleep(1100) // one click a second: the debounce reads the wall clock
        touch(root, dx = 150f)
        println("after a swipe the app heard: " + listener.events + ", opened: " + shadowOf(activity).nextStartedActivity?.dataString)
        println("the SDK logged: " + logs())
        // cleanup stops the CTA's bounce before the test returns.
        controller.cleanup()
    }
}
