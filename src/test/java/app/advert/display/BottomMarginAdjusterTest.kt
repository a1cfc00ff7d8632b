/*
 * Checks under Robolectric at xhdpi how BottomMarginAdjuster sets the padded view's bottom padding
 * from a 200 by 200 anchor, and that it lifts the bottom view only when a visible download bar
 * sits in the component view. It also checks that StartUpVideoViewSource reads its component's
 * views when asked rather than when built. Each test gets fresh views from the fields and calls
 * adjust, which may first add a download bar, before asserting.
 */
package app.advert.display

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.priv.item.dialog.EnvelopeImageDialogDisplayComponent
import cn.callalin.android.sdk.priv.item.startup.StartUpLargeVideoDisplayComponent
import cn.callalin.android.sdk.priv.item.startup.StartUpVideoViewSource
import component.AdComponentParam
import component.UIConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class BottomMarginAdjusterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val componentView = LinearLayout(context)
    private val param = AdComponentParam(componentView, null, UIConfigProvider())
    /**
     * The anchor is measured up front at 200 by 200 pixels, so the adjuster has a measured height
     * to work from without a layout pass.
     */
    private val anchor = View(context).apply { measure(exactly(200), exactly(200)) }
    private val padded = View(context)
    /**
     * MarginLayoutParams are set here so the assertions can cast them and read bottomMargin.
     */
    private val bottom = View(context).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10) }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /**
     * A null visibility adds no download bar at all. Any other value adds one, measured 40 by 40,
     * with that visibility and the id the adjuster looks for.
     */
    private fun adjust(downloadBarVisibility: Int?) {
        if (downloadBarVisibility != null) {
            componentView.addView(View(context).apply {
                id = R.id.join_ad__app_download_layout_id
                visibility = downloadBarVisibility
                measure(exactly(40), exactly(40))
            })
        }
        BottomMarginAdjuster(anchor, padded, EnvelopeImageDialogDisplayComponent(param), bottom).run()
    }

    @Test
    fun padsBelowTheAnchorAndLiftsTheBottomViewAboveAVisibleDownloadBar() {
        adjust(View.VISIBLE)
        // With a visible 40-pixel bar the expected padding is 170 and the bottom margin 60.
        assertEquals(170, padded.paddingBottom)
        assertEquals(60, (bottom.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)

        // The component view and then the padded view are laid out. The test then checks that the
        // component view still has a layout request pending afterwards.
        componentView.measure(exactly(100), exactly(100))
        componentView.layout(0, 0, 100, 100)
        padded.layout(0, 0, 50, 80)
        assertTrue(componentView.isLayoutRequested)
    }

    @Test
    fun leavesTheBottomViewWithoutAShownDownloadBar() {
        adjust(null)
        assertEquals(0, (bottom.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        // The second call adds a GONE bar to the same component view. The margin stays 0, and the
        // padding is 170 whether or not a bar is shown.
        adjust(View.GONE)
        assertEquals(0, (bottom.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals(170, padded.paddingBottom)
    }

    @Test
    fun videoViewSourceReadsTheComponentAsItIsNow() {
        val component = StartUpLargeVideoDisplayComponent(param)
        val source = StartUpVideoViewSource(component)
        val muteLayout = FrameLayout(context).apply { id = R.id.join_ad__common_id_video_mute_layout }
        val muteView = View(context).apply { id = R.id.join_ad__common_id_video_mute_view }
        // Nothing is set on the component yet, so both properties read null. Once the cover image
        // and mute views are in place, the same source returns those very instances, so it does
        // not keep what it read first.
        assertNull(source.coverImage)
        assertNull(source.muteLayout)

        component.coverImage = ImageView(context)
        componentView.addView(muteLayout.apply { addView(muteView) })
        assertSame(component.coverImage, source.coverImage)
        assertSame(muteLayout, source.muteLayout)
        assertSame(muteView, source.muteView)
        assertSame(context, source.context)
        assertNull(source.playerView)
    }
}
