package interact

import adlogger.AdLoggerFactory
import cn.callalin.android.sdk.advert.ad.AdController
import cn.callalin.android.sdk.priv.logic.click.TriggerType

/**
 * 交互模式：how the ad may be fired, from the item's interaction settings.
 */
object InteractHelper {
    class Mode(val slideEnabled: Boolean, val clickEnabled: Boolean)

    /** Without an item, [fallback] stands for both. */
    fun resolveMode(ad: AdController?, fallback: Boolean): Mode {
        val item = ad?.adItem ?: return Mode(fallback, fallback)
        return Mode(item.slideEnabled, item.clickEnabled)
    }

    /** Reports which gesture fired the ad. */
    fun report(ad: AdController?, trigger: TriggerType) {
        AdLoggerFactory.create().forItem(ad).log("interact $trigger")
    }
}
