package views

import android.view.MotionEvent
import android.view.View

/**
 * [viewutil.ViewUtils] under the names that the CTA click binder uses.
 */
object ViewUtils {
    fun isTouchInside(view: View?, event: MotionEvent): Boolean = viewutil.ViewUtils.isTouchInside(view, event)

    fun findMatching(view: View, predicate: (View) -> Boolean): View? = viewutil.ViewUtils.findView(view, predicate)
}
