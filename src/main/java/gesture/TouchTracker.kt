package gesture

import android.view.MotionEvent
import detector.SwipeTracker

/**
 * [SwipeTracker] under the names that the CTA click binder uses.
 */
class TouchTracker : SwipeTracker() {
    val clickGesture: Boolean
        get() = isClick
    val slideGesture: Boolean
        get() = isSlide

    fun track(event: MotionEvent) = onTouch(event)
}
