package cn.callalin.android.sdk.advert.ad

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.callalin.android.sdk.priv.item.common.cpn.CommonAdComponent

/**
 * 广告展示的视图。Holds the component that shows the bound ad.
 */
class AdView(context: Context) : FrameLayout(context) {
    internal var component: CommonAdComponent? = null

    /** Releases the bound component, then tears the view down. */
    fun destroy() {
        component?.release()
        component = null
        destroyWithoutModifiedData()
    }

    /** Takes the view's content down and out of its parent, leaving the bound component as it is. */
    fun destroyWithoutModifiedData() {
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
    }
}
