/*
 * Inflates the text-component layout into an ad view and binds a new TextComponent to it,
 * replacing whatever component the view held.
 */
package app.advert.display

import android.view.LayoutInflater
import android.widget.LinearLayout
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.ad.AdView
import cn.callalin.android.sdk.priv.item.text.TextComponent
import component.AdComponentParam
import component.UIConfigProvider
import params.AdDisplayContext
import uiconfig.UIConfig

/**
 * 广告绑定器。Shows the item in the ad view through the text component, in place of what the view
 * showed before.
 */
internal object AdBinder {
    fun bind(handler: AdHandler, adView: AdView, displayContext: AdDisplayContext) {
        // With attachToRoot false, the view is added only after the old content is cleared below.
        val view = LayoutInflater.from(displayContext.getContext())
            .inflate(R.layout.join_ad__text_component, adView, false) as LinearLayout
        // The old component is released first, so it can take its own view out before the rest of
        // the content is cleared.
        adView.component?.release()
        adView.removeAllViews()
        adView.addView(view)
        val component = TextComponent(AdComponentParam(view, handler, UIConfigProvider(UIConfig())))
        // The component is set before init, so the view already holds it when init runs.
        adView.component = component
        component.init()
    }
}
