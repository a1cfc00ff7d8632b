/*
 * Drives StartupCtaController's interactive, tilt and swipe CTAs inside a CTARelativeLayout with a
 * shadowed accelerometer. The tests check the views it inflates, the log lines that swipes, shakes
 * and tilts produce, and that its sensor listeners and animations stop once its views leave the
 * window. The choreographer is paused, so animation frames advance only when frames moves the main
 * looper clock, and accelerate feeds gravity readings straight to the registered listeners.
 * RemoteConfig is a shared object, so tearDown empties it after every test to keep one test's
 * config out of the next.
 */
package cn.callalin.android.sdk.priv.item.startup

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.bean.Ad
import cn.callalin.android.sdk.advert.bean.AdItem
import cn.callalin.join.priv.core.advert.utils.ui.CTARelativeLayout
import config.RemoteConfig
import model.AdViewParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSensor
import testutil.RecordingListener
import testutil.logs
import testutil.touch
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class StartupCtaControllerTest {
    // Frames come as the clock moves, as on a device: the CTA's bounce never ends by itself.
    private val paused = ShadowChoreographer.setPaused(true)
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The fake accelerometer is added to the shadowed sensor manager in init, so the controller's
     * detectors can register for it.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
    private val ctaLayout = CTARelativeLayout(activity)
    private val root = FrameLayout(activity).apply { id = R.id.join_ad__ids_ad_click_area }
    private val contentArea = FrameLayout(activity)

    init {
        sensors.addSensor(accelerometer)
        root.addView(contentArea)
        ctaLayout.addView(root, 300, 600)
        activity.setContentView(ctaLayout)
        // One frame lets the view tree lay out before any test touches or measures it.
        frames()
    }

    @After
    fun tearDown() = RemoteConfig.values.clear()

    /**
     * ctaLayout is set on every controller before use. rootView defaults to the laid-out root, but
     * a test can pass a view tree outside the activity.
     */
    private fun controller(item: AdItem, rootView: View = root) =
        StartupCtaController(AdViewParam(rootView, Ad(5)), AdHandler(item, RecordingListener(), activity)).also {
            it.ctaLayout = ctaLayout
        }

    /**
     * Each tenth moves the main looper 100 ms ahead, running the frame callbacks and delayed posts
     * that fall due in that span.
     */
    private fun frames(tenths: Int = 1) = repeat(tenths) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** The phone turned [degrees] to the left (negative: to the right), or shaken along x. */
    private fun accelerate(degrees: Double, shake: Float = 0f) {
        // The angle splits gravity between x and y: at 20 degrees x is about 9.81 × 0.342 = 3.35
        // and y about 9.81 × 0.940 = 9.22. shake only adds to x, so accelerate(0.0, 30f) sends x =
        // 30 and y ≈ 9.81.
        val g = SensorManager.GRAVITY_EARTH
        val x = (g * sin(Math.toRadians(degrees))).toFloat() + shake
        val y = (g * cos(Math.toRadians(degrees))).toFloat()
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
    }

    private fun <T : View> view(id: Int): T = root.findViewById(id)

    private fun clicks() = logs().map { it.removePrefix("[splash] ") }

    @Test
    fun interactiveCtaFiresOnAnySwipeAndBouncesUntilCleanup() {
        val controller = controller(AdItem("splash", slideEnabled = true))
        controller.setupInteractiveCta(contentArea, "立即查看", false, false)
        assertEquals("任意滑动", view<TextView>(R.id.title).text.toString())
        assertEquals("立即查看", view<TextView>(R.id.join_ad__ids_component_cta_text).text.toString())
        val ctaArea = view<View>(R.id.join_ad__ids_cta_click_area)
        // After half a second of frames the CTA area has moved from its resting place, which shows
        // the bounce is running.
        frames(5)
        assertNotEquals(0f, ctaArea.translationY)

        touch(root, dx = 120f)
        assertEquals(listOf("click cta=true SLIDE", "interact SLIDE"), clicks())

        // After cleanup the translation is read once and again 2.5 s later. Equal values mean no
        // further frames move it.
        controller.cleanup()
        frames(25)
        val stopped = ctaArea.translationY
        frames(25)
        assertEquals(stopped, ctaArea.translationY)
    }

    @Test
    fun shakeFiresTheAdAndRestartsDetection() {
        val controller = controller(AdItem("splash", slideEnabled = true))
        controller.setupInteractiveCta(contentArea, "立即查看", true, false)
        assertEquals("摇一摇 或 任意滑动", view<TextView>(R.id.title).text.toString())
        assertTrue(view<ImageView>(R.id.gif).drawable != null)
        val first = controller.shakeHelper!!
        assertTrue(sensors.hasListener(first))

        // An upright reading with no shake keeps the same detector. The 30-unit shake logs a SHAKE
        // click and an interaction, then a new detector replaces the first, which is no longer
        // registered.
        accelerate(0.0)
        assertSame(first, controller.shakeHelper)
        accelerate(0.0, shake = 30f)
        assertEquals(listOf("click cta=true SHAKE", "interact SHAKE"), clicks())
        assertNotSame(first, controller.shakeHelper)
        assertFalse(sensors.hasListener(first))
        assertTrue(sensors.hasListener(controller.shakeHelper))
    }

    @Test
    fun tiltNeedsAFragmentActivityHost() {
        val controller = controller(AdItem("splash", slideEnabled = true))
        controller.setupInteractiveCta(contentArea, "立即查看", true, true)
        assertEquals("转动手机 或 任意滑动", view<TextView>(R.id.title).text.toString())
        frames()
        accelerate(20.0)
        // A 20-degree left turn rotates the title by the same 20 degrees.
        assertEquals(20f, view<View>(R.id.title).rotation, 0.01f)

        // Views built on the application context have no FragmentActivity behind them. Neither
        // detector is created, and after both setups the content area holds one child.
        val app = RuntimeEnvironment.getApplication()
        val hostless = FrameLayout(app).apply { addView(FrameLayout(app)) }
        val noHost = controller(AdItem("splash", slideEnabled = true), hostless)
        noHost.setupInteractiveCta(hostless.getChildAt(0) as ViewGroup, "立即查看", true, true)
        assertNull(noHost.tiltHelper)
        assertNull(noHost.shakeHelper)
        noHost.setupTiltCta(hostless.getChildAt(0) as ViewGroup, "立即查看")
        assertEquals(1, (hostless.getChildAt(0) as ViewGroup).childCount)
    }

    @Test
    fun tiltCtaClicksPastTheDefaultAngleAndStopsOnDetach() {
        val controller = controller(AdItem("splash", clickEnabled = true))
        controller.setupTiltCta(contentArea, "转动查看")
        assertEquals("转动查看", view<TextView>(R.id.join_ad__ids_component_cta_text).text.toString())
        assertTrue(view<ImageView>(R.id.phoneIv).drawable != null)
        assertEquals(View.GONE, view<View>(R.id.pcTv).visibility)
        frames()
        // A 35-degree turn logs nothing for this click-enabled item, even though the tilt detector
        // is registered.
        accelerate(35.0)
        assertEquals(emptyList<String>(), clicks())
        val tilt = controller.tiltHelper!!
        assertTrue(sensors.hasListener(tilt))

        // Taking the content area out of the root unregisters the tilt detector.
        root.removeView(contentArea)
        assertFalse(sensors.hasListener(tilt))
    }

    @Test
    fun tiltCtaFollowsRemoteConfigAndShowsPcHintInPcMode() {
        // The config sets a 30-degree angle and allows only right turns. The desk qualifier makes
        // the controller show the PC hint.
        RemoteConfig.values["advert_interact_z"] = """{"angle":30,"turnLeft":false,"turnRight":true}"""
        RuntimeEnvironment.setQualifiers("+desk")
        controller(AdItem("splash", slideEnabled = true)).setupTiltCta(contentArea, "转动查看")
        assertEquals(View.VISIBLE, view<View>(R.id.pcTv).visibility)
        frames()
        // A 45-degree left turn is ignored because left turns are off. The same angle to the right
        // logs a cta=true click.
        accelerate(45.0)
        assertEquals(emptyList<String>(), clicks())
        accelerate(-45.0)
        assertEquals(listOf("click cta=true CLICK"), clicks())
    }

    @Test
    fun configureCtaCountsSwipesByDirectionOncePerSecond() {
        // The slide image is added straight to root beside the inflated layout, so the test can
        // touch it and watch its drawable.
        LayoutInflater.from(activity).inflate(R.layout.join_ad__startup_cta12_cta13_cta14_slide_shake, contentArea)
        val slideImage = ImageView(activity).apply { id = R.id.slideImageView }
        root.addView(slideImage, 40, 40)
        frames()
        controller(AdItem("splash", slideEnabled = true))
            .configureCta("上滑", R.drawable.join_ad__startup_cta8_cta9_slide, SlideDirection.UP)
        touch(root, dx = 120f)
        touch(root, dy = -120f)
        touch(root, dy = -120f)
        assertEquals(listOf("click cta=true SLIDE", "interact SLIDE"), clicks())

        // With the ALl direction and clicking enabled, the 250-pixel downward swipe adds nothing,
        // and a tap on the slide image adds a cta=false click.
        controller(AdItem("splash", clickEnabled = true)).configureCta("点击", null, SlideDirection.ALl)
        touch(root, dy = 250f)
        touch(slideImage)
        assertEquals(listOf("click cta=true SLIDE", "interact SLIDE", "click cta=false CLICK"), clicks())

        assertTrue(slideImage.drawable != null)
        // Detaching the root from the CTA layout clears the slide image's drawable.
        ctaLayout.removeView(root)
        assertNull(slideImage.drawable)
    }

    @Test
    fun bindClickAreasLeavesProxySdkItemsAloneAndFreesTheSkipButton() {
        val skip = TextView(activity).apply { text = "跳过 3" }
        val skipContainer = FrameLayout(activity).apply { addView(skip, 60, 30) }
        root.addView(skipContainer, 80, 40)
        LayoutInflater.from(activity).inflate(R.layout.join_ad__startup_cta10_tilt, contentArea)
        frames()
        // findClickableContainer returns the skip button's container, which was added to root
        // ahead of the inflated layout.
        assertSame(skipContainer, StartupCtaController.findClickableContainer(root))

        val proxy = controller(AdItem("proxy-sdk", slideEnabled = true))
        proxy.clickView = View(activity)
        // For a proxy-sdk item, bindClickAreas sets no listener on the click view or the CTA area.
        // A touch on the skip button still reaches its own listener.
        proxy.bindClickAreas()
        assertFalse(proxy.clickView!!.hasOnClickListeners() || view<View>(R.id.join_ad__ids_cta_click_area).hasOnClickListeners())
        skip.setOnClickListener { skip.text = "跳过了" }
        touch(skip)
        assertEquals("跳过了", skip.text.toString())
    }

    @Test
    fun detachingTheGifReleasesEveryDetector() {
        val controller = controller(AdItem("splash", slideEnabled = true))
        controller.setupInteractiveCta(contentArea, "立即查看", true, true)
        frames()
        val shake = controller.shakeHelper!!
        val tilt = controller.tiltHelper!!
        assertTrue(sensors.hasListener(shake) && sensors.hasListener(tilt))

        // Removing the root from the CTA layout unregisters both detectors, marks the controller
        // inactive and empties its disposables.
        ctaLayout.removeView(root)
        assertFalse(sensors.hasListener(shake) || sensors.hasListener(tilt))
        assertFalse(controller.active)
        assertTrue(controller.disposables.items.isEmpty())
    }
}
