package testutil

import adlogger.AdLoggerFactory
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** What the SDK's loggers wrote, oldest first. */
fun logs(): List<String> = ShadowLog.getLogsForTag(AdLoggerFactory.TAG).map { it.msg }

/**
 * Touches the centre of [view] and lifts the finger (dx, dy) away from it, through the whole window
 * the view is in, and runs what the touch posted.
 */
fun touch(view: View, dx: Float = 0f, dy: Float = 0f) {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    val x = location[0] + view.width / 2f
    val y = location[1] + view.height / 2f
    for ((action, end) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 1f)) {
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + dx * end, y + dy * end, 0))
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
