package tracking

import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import interact.InteractHelper

/**
 * [InteractHelper] under the names that the CTA click binder uses: ctaEnabled is its slideEnabled,
 * slideEnabled its clickEnabled.
 */
object ClickTracker {
    class State(val ctaEnabled: Boolean, val slideEnabled: Boolean)

    fun state(adHandler: AdHandler?, fallback: Boolean): State {
        val mode = InteractHelper.resolveMode(adHandler, fallback)
        return State(mode.slideEnabled, mode.clickEnabled)
    }

    fun track(adHandler: AdHandler?, trigger: TriggerType) = InteractHelper.report(adHandler, trigger)
}
