package cn.callalin.join.priv.platform.open.webview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.join.open.plugin.PluginManager
import webdialog.webDialogPlugin

/**
 * Web 弹窗：shows the content url of the handler whose key the intent carries; without one it
 * closes.
 */
class WebDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = handlerMap()[intent.getIntExtra("_web_dialog_handler_key", 0)]
        val url = handler?.adItem?.content?.url
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(WebView(this).apply { loadUrl(url) })
    }

    companion object {
        @JvmStatic
        fun handlerMap(): MutableMap<Int, AdHandler> = webDialogPlugin(PluginManager)
    }
}
