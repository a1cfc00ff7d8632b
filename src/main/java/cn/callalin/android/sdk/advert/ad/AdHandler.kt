package cn.callalin.android.sdk.advert.ad

import adlogger.AdLoggerFactory
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.callalin.android.sdk.advert.bean.AdItem
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import cn.callalin.join.priv.platform.open.webview.WebDialogActivity

/** The startup ad's code names the handler its controller. */
typealias AdController = AdHandler

/**
 * 单条广告的处理器，由广告加载器为每个 [AdItem] 创建。
 * Clicks and closes are logged and told to [listener].
 */
class AdHandler(val adItem: AdItem?, private val listener: AdEventListener, private val context: Context) {
    val imageUrl: String?
        get() = adItem?.content?.image

    fun content(): String? = adItem?.content?.title

    /**
     * Opens the item's url and leaves the app. [cta] tells a click on the CTA from one elsewhere on
     * the ad. An item without a url opens nothing.
     */
    fun click(cta: Boolean, trigger: TriggerType) {
        log("click cta=$cta $trigger")
        val url = adItem?.content?.url
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        listener.onLeaveApp()
    }

    fun close(byUser: Boolean) {
        log("close byUser=$byUser")
        listener.onAdDismiss()
    }

    /**
     * Called once the ad is dismissed: a web-dialog ad's handler is no longer kept for its activity.
     */
    fun dismiss() {
        WebDialogActivity.handlerMap().remove(hashCode())
        log("dismiss")
    }

    private fun log(message: String) = AdLoggerFactory.create().forItem(this).log(message)
}
