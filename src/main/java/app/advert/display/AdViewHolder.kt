/*
 * Creates the AdView on the display context, makes it transparent and visible, and builds an
 * AdCallbackRelay that reads and writes this holder's fields. Whatever listener and adHandler hold
 * here is what the relay uses; a null listener makes the relay drop the events it would forward.
 */
package app.advert.display

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.sdk.advert.ad.AdEventListener
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.advert.ad.AdView
import cn.callalin.android.sdk.advert.bean.Ad
import params.AdDisplayContext
import params.AdDisplayParam
import java.lang.ref.WeakReference

/**
 * 广告视图持有器，管理 AdView 实例和事件回调。
 */
internal class AdViewHolder(ad: Ad, val displayContext: AdDisplayContext) {
    val adView: AdView = AdView(displayContext.getContext())
    var listener: AdEventListener? = null
    var adHandler: AdHandler? = null
    val displayParam: AdDisplayParam
    var dismissed = false
    val relay: AdCallbackRelay

    init {
        adView.parent?.let { (it as ViewGroup).removeView(this.adView) }
        adView.setBackgroundColor(Color.TRANSPARENT)
        this.relay = AdCallbackRelay(this)
        adView.visibility = View.VISIBLE
        // The display param holds adView only weakly.
        displayParam = AdDisplayParam(ad, WeakReference<View>(adView))
    }
}
