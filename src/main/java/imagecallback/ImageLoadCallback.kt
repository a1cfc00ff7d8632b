package imagecallback

import android.view.View
import cn.callalin.android.sdk.priv.item.text.TextComponent

/**
 * Hears the icon load of a [TextComponent]: an icon that fails to load is hidden.
 */
class ImageLoadCallback(private val component: TextComponent) {
    fun onFailed(error: Throwable) {
        component.iconView?.visibility = View.GONE
    }
}
