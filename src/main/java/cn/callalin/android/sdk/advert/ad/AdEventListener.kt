/*
 * Receives an ad's loaded handlers, load errors, dismissal and leaving the app.
 */
package cn.callalin.android.sdk.advert.ad

/**
 * 广告事件监听器。
 */
interface AdEventListener {
    fun onAdLoaded(adItemHandlers: List<AdHandler>)

    fun onReceiveError(th: Throwable)

    fun onAdDismiss()

    fun onLeaveApp()
}
