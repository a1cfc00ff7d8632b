/*
 * Pads paddedView by half the anchor's measured height plus 35 dp and registers a
 * ComponentLayoutListener on it. It also lifts bottomView 10 dp above the download bar when that
 * bar is visible.
 */
package app.advert.display

import android.view.View
import android.view.ViewGroup
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.priv.item.dialog.EnvelopeImageDialogDisplayComponent
import dimension.DimensionUtils

/**
 * 底部边距调整 Runnable。根据锚点视图高度调整视图的 padding，并在下载栏可见时调整底部视图的 margin。
 */
internal class BottomMarginAdjuster(
    private val anchorView: View,
    private val paddedView: View?,
    private val component: EnvelopeImageDialogDisplayComponent,
    private val bottomView: View?
) : Runnable {
    override fun run() {
        // Example: an anchor measured at 200 px, with dpToPx(35f) giving 105, yields 100 + 105 =
        // 205. Measured sizes stay 0 until measurement, so run this after layout.
        val paddingBottom = anchorView.measuredHeight / 2 + DimensionUtils.dpToPx(35f)
        if (paddingBottom > 0) {
            paddedView!!.setPadding(paddedView.paddingLeft, paddedView.paddingTop, paddedView.paddingRight, paddingBottom)
        }
        // paddedView must not be null, and each run adds one more listener.
        paddedView!!.addOnLayoutChangeListener(ComponentLayoutListener(component))
        val downloadBar = component.param.view.findViewById<View>(R.id.join_ad__app_download_layout_id)
        // bottomView's params must be MarginLayoutParams; null throws here, and another type fails
        // the cast.
        if (downloadBar != null && downloadBar.visibility == View.VISIBLE && bottomView != null) {
            val lp = bottomView.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = downloadBar.measuredHeight + DimensionUtils.dpToPx(10f)
            bottomView.layoutParams = lp
        }
    }
}
