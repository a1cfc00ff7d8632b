package detector

import android.content.res.Resources
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.hypot

/**
 * 区分点击与滑动。On the up event that ends a touch, one that moved no further than the system touch
 * slop is a click, one that moved further a slide, and a slide mostly upward also a slide up. Every
 * other event clears the flags.
 */
open class SwipeTracker {
    var isClick = false
        private set
    var isSlide = false
        private set
    var isSlideUp = false
        private set
    private var downX = 0f
    private var downY = 0f

    fun onTouch(event: MotionEvent) {
        isClick = false
        isSlide = false
        isSlideUp = false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.rawX
            downY = event.rawY
        } else if (event.actionMasked == MotionEvent.ACTION_UP) {
            val dx = event.rawX - downX
            val dy = event.rawY - downY
            isSlide = hypot(dx, dy) > ViewConfiguration.getTouchSlop() * Resources.getSystem().displayMetrics.density
            isClick = !isSlide
            isSlideUp = isSlide && -dy > abs(dx)
        }
    }
}
