package app.advert.display

import android.view.View
import cn.callalin.android.sdk.priv.item.dialog.EnvelopeImageDialogDisplayComponent

/**
 * Lays the component's view out again when the view it listens to changes size.
 */
internal class ComponentLayoutListener(private val component: EnvelopeImageDialogDisplayComponent) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            component.param.view.requestLayout()
        }
    }
}
