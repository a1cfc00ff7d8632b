/*
 * Exercises CtaClickBinder on a host FrameLayout inside a CTARelativeLayout. The CTA text, CTA
 * area, slide views and skip container each sit in their own gravity position, so a touch at a
 * view's centre hits only that view. Each test binds an AdItem whose type and slide or click flags
 * choose the behaviour. It then taps, swipes or calls setCtaText, and compares the SDK's log
 * lines, stripped of their prefix, against the expected order.
 */
package app.advert.display

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import params.CtaDisplayParam
import testutil.RecordingListener
import testutil.logs
import testutil.touch

@RunWith(RobolectricTestRunner::class)
class CtaClickBinderTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val ctaLayout = CTARelativeLayout(activity)
    /**
     * The host carries the ad click area id and is sized 300 by 600 in the init block, which
     * leaves room for the 80 by 60 children.
     */
    private val host = FrameLayout(activity).apply { id = R.id.join_ad__ids_ad_click_area }
    private val ctaArea = child(FrameLayout(activity), R.id.join_ad__ids_cta_click_area, Gravity.TOP or Gravity.START)
    private val ctaText = child(TextView(activity), R.id.join_ad__ids_component_cta_text, Gravity.TOP or Gravity.END)
    private val slideText = child(FrameLayout(activity), R.id.slideTextLayout, Gravity.BOTTOM or Gravity.START)
    private val bottomCta = child(FrameLayout(activity), R.id.bottomCtaLayout, Gravity.BOTTOM or Gravity.END)
    private val slideImage = child(ImageView(activity), R.id.slideImageView, Gravity.BOTTOM)
    /**
     * The skip button sits in the third container and counts its own clicks in clicks, so tests
     * can tell whether a touch reached it or was taken by the CTA layout.
     */
    private val skipText = TextView(activity).apply { text = "跳过 5" }
    private val ctaView = View(activity)
    private var clicks = 0

    init {
        child(FrameLayout(activity), R.id.join_ad__ids_third_container, Gravity.CENTER_VERTICAL or Gravity.END).addView(skipText)
        skipText.setOnClickListener { clicks++ }
        ctaLayout.addView(host, 300, 600)
        ctaLayout.addView(ctaView, 50, 50)
        activity.setContentView(ctaLayout)
        // Idling the main looper runs the pending layout, so the children have screen positions
        // before touch reads them.
        shadowOf(activity.mainLooper).idle()
    }

    private fun <T : View> child(view: T, id: Int, gravity: Int): T {
        view.id = id
        host.addView(view, FrameLayout.LayoutParams(80, 60, gravity))
        return view
    }

    private fun fired() = logs().map { it.removePrefix("[text] ") }

    private fun binder(item: AdItem): CtaClickBinder {
        // Each call makes a new binder with its own handler and listener. ctaView and ctaLayout
        // must be set before bindClickAreas or setCtaText is called.
        return CtaClickBinder(CtaDisplayParam(host, Ad(3)), AdHandler(item, RecordingListener(), activity)).also {
            it.ctaView = ctaView
            it.ctaLayout = ctaLayout
        }
    }

    @Test
    fun bindClickAreasClicksTheCtaAndKeepsTheSkipButtonFree() {
        binder(AdItem("text", slideEnabled = true)).bindClickAreas()
        ctaView.performClick()
        ctaArea.performClick()
        ctaText.performClick()
        // The plain cta view logs only a cta=false click. The CTA area and the CTA text each log a
        // cta=true click followed by an interact line.
        assertEquals(listOf("click cta=false CLICK", "click cta=true CLICK", "interact CLICK", "click cta=true CLICK", "interact CLICK"),
            fired())

        // Touching the skip button runs its own listener once and adds no log line, so the count
        // stays at five.
        touch(skipText)
        assertEquals(1, clicks)
        assertEquals(5, logs().size)
    }

    @Test
    fun proxySdkItemsGetNoClickListeners() {
        binder(AdItem("proxy-sdk", slideEnabled = true)).bindClickAreas()
        assertFalse(ctaView.hasOnClickListeners() || ctaArea.hasOnClickListeners() || ctaText.hasOnClickListeners())
    }

    @Test
    fun setCtaTextFillsTheViewsAndHidesBlankText() {
        host.setOnClickListener { }
        // A blank text hides the CTA text view and gives the slide image a drawable. It also takes
        // away the host's click listener and sets a 20-pixel bottom margin on the slide text.
        binder(AdItem("text")).setCtaText(" ")
        assertEquals(View.INVISIBLE, ctaText.visibility)
        assertTrue(slideImage.drawable != null)
        assertFalse(host.hasOnClickListeners())
        assertEquals(20, (slideText.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)

        val downloadBar = child(FrameLayout(activity), R.id.join_ad__app_download_layout_id, Gravity.CENTER)
        binder(AdItem("text")).setCtaText("下载")
        // With a download bar present, both the bar and the bottom CTA get a ColorDrawable of
        // colour 0.
        assertEquals(0, (downloadBar.background as ColorDrawable).color)
        assertEquals(0, (bottomCta.background as ColorDrawable).color)
    }

    @Test
    fun ctaModeFiresTapsInsideAndSlidesAnywhere() {
        // With only sliding enabled, a tap inside the CTA area logs a click and an interaction. A
        // 100-pixel swipe on the host logs a single cta=true SLIDE click, and a plain tap on the
        // host logs nothing.
        binder(AdItem("text", slideEnabled = true)).setCtaText("去看看")
        touch(ctaArea)
        binder(AdItem("text", slideEnabled = true)).setCtaText("去看看")
        touch(host, dx = 100f)
        binder(AdItem("text", slideEnabled = true)).setCtaText("去看看")
        touch(host)
        assertEquals(listOf("click cta=true CLICK", "interact CLICK", "click cta=true SLIDE"), fired())
    }

    @Test
    fun clickModeFiresOnlyTapsOutsideTheCta() {
        // With only clicking enabled, a tap on the CTA text logs nothing and a tap on the host
        // logs a cta=false click.
        binder(AdItem("text", clickEnabled = true)).setCtaText("去看看")
        touch(ctaText)
        touch(host)
        assertEquals(listOf("click cta=false CLICK"), fired())
    }

    @Test
    fun bothModesTrackSlidesOutsideAndAtMostOneFirePerSecond() {
        val binder = binder(AdItem("text", slideEnabled = true, clickEnabled = true))
        binder.setCtaText("去看看")
        // The upward swipe logs both lines. The tap on the host and the touch on the slide text
        // that follow within the same second add nothing.
        touch(host, dy = -100f)
        touch(host)
        touch(slideText)
        assertEquals(listOf("click cta=true SLIDE", "interact SLIDE"), fired())
    }

    @Test
    fun withoutGesturesTheLayoutInterceptsTaps() {
        // With neither flag set, the layout takes taps itself: the CTA area gives cta=true and the
        // host cta=false. The skip button still gets its own click.
        binder(AdItem("text")).setCtaText("去看看")
        touch(ctaArea)
        binder(AdItem("text")).setCtaText("去看看")
        touch(host)
        touch(skipText)
        assertEquals(listOf("click cta=true CLICK", "click cta=false CLICK"), fired())
        assertEquals(1, clicks)

        // Once intercepting is turned off, the CTA area's own listener receives the tap, which
        // raises clicks to two.
        ctaLayout.setDisableIntercept(true)
        ctaArea.setOnClickListener { clicks++ }
        touch(ctaArea)
        assertEquals(2, clicks)
    }
}
