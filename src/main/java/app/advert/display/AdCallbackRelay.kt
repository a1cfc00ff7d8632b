/*
 * Receives load, error, dismiss and leave-app events from the SDK and forwards them to the
 * listener kept in AdViewHolder, updating the holder's adHandler, adView and dismissed flag along
 * the way. On load, a webview item with the dialog-activity style is opened in WebDialogActivity
 * instead of the ad view. Any other item is passed to each registered plugin's validate, then
 * bound into adView through AdBinder before the listener hears of it.
 */
package app.advert.display

import android.app.Activity
import android.content.Intent
import callback.AdEventCallback
import cn.callalin.android.sdk.advert.ad.AdEventListener
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.bean.AdItem
import cn.callalin.android.sdk.priv.exception.AdRuntimeException
import cn.callalin.join.open.plugin.PluginManager
import cn.callalin.join.priv.core.common.data.DialogStyle
import cn.callalin.join.priv.platform.open.webview.WebDialogActivity
import plugins.AdPlugin
import webdialog.webDialogPlugin

/**
 * 广告事件回调转发器。
 * 持有 [AdViewHolder] 引用以访问 adHandler、adView、listener 和 displayContext。
 */
internal class AdCallbackRelay(private val holder: AdViewHolder) : AdEventListener {

    override fun onAdLoaded(adItemHandlers: List<AdHandler>) {
        // Only the first handler is kept, so an empty list leaves adHandler null and takes the
        // error path.
        holder.adHandler = adItemHandlers.firstOrNull()
        val handler = holder.adHandler
        if (handler == null) {
            holder.adView.destroy()
            holder.listener?.onReceiveError(AdRuntimeException("bad data"))
        } else {
            val adItem = handler.adItem
            // A null adItem ends here without any listener callback.
            if (adItem != null) {
                if (adItem.type == "webview"
                    && adItem.resourceDisplayStyle == DialogStyle.STYLE_DIALOG_ACTIVITY.ordinal
                ) {
                    holder.adView.destroyWithoutModifiedData()
                    holder.listener?.onAdLoaded(adItemHandlers)
                    val webHandler = holder.adHandler
                    if (webHandler != null) {
                        // 获取 Web 弹窗插件，以下为其打开弹窗的逻辑
                        webDialogPlugin(PluginManager)
                        val context = holder.adView.context
                        val url = webHandler.adItem!!.content.url
                        // With an empty url no dialog opens, although the listener has already
                        // been told the ad loaded.
                        if (!url.isNullOrEmpty()) {
                            // The intent carries only an int, so the handler is parked in a shared
                            // map under its hashCode and that key is sent as the extra for lookup.
                            WebDialogActivity.handlerMap().put(webHandler.hashCode(), webHandler)
                            val intent = Intent(context, WebDialogActivity::class.java)
                            // Starting an activity from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (context !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            intent.putExtra("_web_dialog_handler_key", webHandler.hashCode())
                            context.startActivity(intent)
                        }
                    }
                } else {
                    for (pluginClass in AdPlugin.plugins) {
                        try {
                            // Each plugin needs a public constructor taking AdItem. A missing
                            // constructor or a failed validate is printed and skipped, so the
                            // remaining plugins and the binding still run.
                            pluginClass.getConstructor(AdItem::class.java).newInstance(adItem).validate()
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                    }
                    // Becomes null when the listener does not implement AdEventCallback.
                    holder.displayContext.eventCallback = holder.listener as? AdEventCallback
                    AdBinder.bind(adItemHandlers.first(), holder.adView, holder.displayContext)
                    holder.listener?.onAdLoaded(adItemHandlers)
                }
            }
        }
    }

    override fun onReceiveError(th: Throwable) {
        holder.adView.destroy()
        holder.listener?.onReceiveError(th)
    }

    override fun onAdDismiss() {
        // The flag lets dismissal run once, and the listener hears of it before the handler is
        // dismissed.
        if (!holder.dismissed) {
            holder.dismissed = true
            holder.listener?.onAdDismiss()
            holder.adHandler?.dismiss()
        }
    }

    override fun onLeaveApp() {
        holder.listener?.onLeaveApp()
    }
}
