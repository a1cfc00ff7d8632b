package plugins

import cn.callalin.android.sdk.advert.bean.AdItem

/**
 * 广告插件：a check run on each item before it is shown. The app registers each plug-in's class in
 * [plugins]; each is made with the item, through a constructor taking an [AdItem], and validated.
 */
abstract class AdPlugin(val adItem: AdItem) {
    abstract fun validate()

    companion object {
        val plugins = mutableListOf<Class<out AdPlugin>>()
    }
}
