/*
 * RecordingListener turns each AdEventListener callback into a short string in events, in the
 * order received, so tests and the example can print or compare what the app heard.
 */
package testutil

import cn.callalin.android.sdk.advert.ad.AdEventListener
import cn.callalin.android.sdk.advert.ad.AdHandler

/** The app's listener: writes down what it hears. */
open class RecordingListener : AdEventListener {
    /**
     * Load entries carry the handler count, and error entries carry the throwable's message.
     */
    val events = mutableListOf<String>()

    override fun onAdLoaded(adItemHandlers: List<AdHandler>) {
        events += "loaded ${adItemHandlers.size}"
    }

    override fun onReceiveError(th: Throwable) {
        events += "error ${th.message}"
    }

    override fun onAdDismiss() {
        events += "dismiss"
    }

    override fun onLeaveApp() {
        events += "leave"
    }
}
