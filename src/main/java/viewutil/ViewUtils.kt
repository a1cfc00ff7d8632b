package viewutil

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Whether the touch falls on the view where it stands on the screen. */
    fun isTouchInside(view: View?, event: MotionEvent): Boolean {
        if (view == null) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return event.rawX >= location[0] && event.rawX < location[0] + view.width
            && event.rawY >= location[1] && event.rawY < location[1] + view.height
    }

    /** The first view, depth first from [view] itself, that [predicate] accepts. */
    fun findView(view: View, predicate: (View) -> Boolean): View? {
        if (predicate(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findView(view.getChildAt(i), predicate)?.let { return it }
            }
        }
        return null
    }
}
