package webdialog

import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.join.open.plugin.PluginManager

/**
 * 获取 Web 弹窗插件: the handlers of the web-dialog ads that WebDialogActivity shows, by key.
 */
fun webDialogPlugin(manager: PluginManager): MutableMap<Int, AdHandler> =
    manager.get("webdialog") { HashMap<Int, AdHandler>() }
