/*
 * Robolectric tests that drive an AdViewHolder through its relay and check the bound ad view, the
 * log and a recording listener. Each test makes a handler that reports to the relay, announces it
 * loaded, then asserts on views found by id inside holder.adView. Images load on a background
 * thread, so icon checks wait in awaitImages first. Plug-ins registered by a test are cleared
 * after it so they do not reach the next test.
 */
package app.advert.display

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import callback.AdEventCallback
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.bean.Ad
import cn.callalin.android.sdk.advert.bean.AdItem
import cn.callalin.android.sdk.advert.bean.Content
import cn.callalin.android.sdk.advert.bean.Style
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import cn.callalin.join.priv.core.common.data.DialogStyle
import cn.callalin.join.priv.platform.open.webview.WebDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import params.AdDisplayContext
import plugins.AdPlugin
import testutil.RecordingListener
import testutil.logs
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdDisplayTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The ad view gets a parent so tests can see whether a failure or a web dialog takes it out
     * again.
     */
    private val holder = AdViewHolder(Ad(7), AdDisplayContext(app)).also {
        it.listener = RecordingListener()
        FrameLayout(app).addView(it.adView)
    }

    private fun show(item: AdItem): AdHandler {
        // The handler reports to holder.relay, so its clicks and closes reach the recording
        // listener only through the holder.
        val handler = AdHandler(item, holder.relay, app)
        holder.relay.onAdLoaded(listOf(handler))
        return handler
    }

    private val events: List<String>
        get() = (holder.listener as RecordingListener).events

    private fun <T : View> view(id: Int): T = holder.adView.findViewById(id)

    @After
    fun tearDown() = AdPlugin.plugins.clear()

    @Test
    fun showsLoadedTextAd() {
        val image = File.createTempFile("icon", ".png")
        app.resources.openRawResource(R.drawable.join_ad__close).use { it.copyTo(image.outputStream()) }
        // A listener that is also an AdEventCallback is expected to become the display context's
        // eventCallback.
        holder.listener = object : RecordingListener(), AdEventCallback {}
        show(AdItem("text", 1, Content("好物推荐", "广告", image.toURI().toString(), style = Style("#FF0000", 14, "#00FF00")), closeable = true))

        val content = view<TextView>(R.id.contentView)
        val label = view<TextView>(R.id.labelView)
        assertEquals("好物推荐", content.text.toString())
        assertEquals(Color.RED, content.currentTextColor)
        assertEquals(1, content.maxLines)
        assertEquals(14f, content.textSize, 0f)
        assertEquals("广告", label.text.toString())
        // The label stays at 10 whatever the style says; the next test checks the same with a
        // style size of 3.
        assertEquals(10f, label.textSize, 0f)
        assertEquals(Color.GREEN, (holder.adView.getChildAt(0).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, view<ImageView>(R.id.close).visibility)
        assertSame(holder.listener, holder.displayContext.eventCallback)
        assertEquals(listOf("loaded 1"), events)
        awaitImages()
        assertTrue(view<ImageView>(R.id.iconView).drawable != null)
    }

    @Test
    fun blankTextAndBadColourAndFailingImageKeepTheAdShowing() {
        // AdColorUtils.parseColor throws on "bad", so binding must catch it: the test expects no
        // background rather than a failure.
        show(AdItem("text", 1, Content(" ", "", File("/no/such/icon.png").toURI().toString(), style = Style("bad", 3, "bad"))))

        assertEquals(View.GONE, view<View>(R.id.contentView).visibility)
        assertEquals(View.GONE, view<View>(R.id.labelView).visibility)
        assertEquals(10f, view<TextView>(R.id.labelView).textSize, 0f)
        assertNull(holder.adView.getChildAt(0).background)
        assertEquals(View.GONE, view<View>(R.id.close).visibility)
        assertNull(holder.displayContext.eventCallback)
        // Each missing part logs one line prefixed with the item's type, in title, label, icon
        // order.
        assertEquals(listOf("[text] title not found", "[text] label not found", "[text] icon not found"), logs())
        awaitImages()
        // The icon is hidden only once the background load of the missing file fails, hence the
        // wait first.
        assertEquals(View.GONE, view<View>(R.id.iconView).visibility)
    }

    @Test
    fun failingPluginIsSkippedAndTheOthersStillValidate() {
        // Failing throws before Counting runs; the throw is expected to be caught and Counting
        // still validated once.
        AdPlugin.plugins += listOf(Failing::class.java, Counting::class.java)
        show(AdItem("text", 1, Content("标题")))

        assertEquals(1, Counting.validated)
        assertEquals(listOf("loaded 1"), events)
    }

    @Test
    fun webDialogItemOpensItsUrlInWebDialogActivity() {
        // The dialog-activity style ordinal routes the item to WebDialogActivity instead of the ad
        // view.
        val handler = show(AdItem("webview", DialogStyle.STYLE_DIALOG_ACTIVITY.ordinal, Content(url = "https://example.org/a")))

        assertNull(holder.adView.parent)
        assertEquals(listOf("loaded 1"), events)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebDialogActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(WebDialogActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<View>(android.R.id.content).let { (it as FrameLayout).getChildAt(0) as WebView }
        assertEquals("https://example.org/a", shadowOf(webView).lastLoadedUrl)
        // The handler is kept under its hashCode, the key WebDialogActivity reads back from the
        // intent.
        assertSame(handler, WebDialogActivity.handlerMap()[handler.hashCode()])

        show(AdItem("webview", DialogStyle.STYLE_DIALOG_ACTIVITY.ordinal, Content(url = "")))
        // With an empty url no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loadFailuresDestroyTheViewAndReachTheListener() {
        // An empty handler list counts as bad data: the view leaves its parent and the listener
        // hears an error.
        holder.relay.onAdLoaded(emptyList())
        assertNull(holder.adView.parent)
        holder.relay.onReceiveError(IllegalStateException("timeout"))
        // The first message comes from the empty list, the second is the thrown exception's own.
        assertEquals(listOf("error bad data", "error timeout"), events)
    }

    @Test
    fun closeButtonDismissesOnce() {
        show(AdItem("text", 1, Content("标题"), closeable = true))
        // Drops the lines logged while loading, so only the close clicks are compared.
        ShadowLog.clear()
        view<View>(R.id.close).performClick()
        view<View>(R.id.close).performClick()

        assertEquals(listOf("loaded 1", "dismiss"), events)
        // The second click still logs close, but the handler is no longer dismissed, so the
        // listener hears dismiss once.
        assertEquals(listOf("[text] close byUser=true", "[text] dismiss", "[text] close byUser=true"), logs())
    }

    @Test
    fun clickOpensTheUrlAndLeavesTheApp() {
        // With a url, the CTA click starts an ACTION_VIEW intent and reports leaving the app.
        show(AdItem("text", 1, Content("标题", url = "https://example.org/b"))).click(true, TriggerType.CLICK)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/b", intent.dataString)
        assertEquals(listOf("loaded 1", "leave"), events)
    }

    private fun awaitImages() {
        // Waits up to one second: each of 50 rounds sleeps 20 ms for the loader thread, then runs
        // what it posted to the main looper.
        repeat(50) {
            TimeUnit.MILLISECONDS.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Always throws, to show that one failing plug-in does not stop the rest.
     */
    class Failing(item: AdItem) : AdPlugin(item) {
        override fun validate() = throw IllegalStateException("invalid")
    }

    class Counting(item: AdItem) : AdPlugin(item) {
        override fun validate() {
            validated++
        }

        companion object {
            /**
             * Shared by every instance, so it counts all validate calls.
             */
            var validated = 0
        }
    }
}
