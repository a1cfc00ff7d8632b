package component

import android.widget.LinearLayout
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.bean.AdItem

/**
 * 组件参数：the component's view, the ad's handler and the UI configs the host gives it.
 */
class AdComponentParam(val view: LinearLayout, val handler: AdHandler?, val uiConfigProvider: UIConfigProvider) {
    val adItem: AdItem?
        get() = handler?.adItem
}

/**
 * Gives a component the host's UI config of a class, or null when the host gave none.
 */
class UIConfigProvider(private vararg val configs: Any) {
    fun <T> getUIConfig(type: Class<T>): T? = configs.firstOrNull(type::isInstance)?.let(type::cast)
}
