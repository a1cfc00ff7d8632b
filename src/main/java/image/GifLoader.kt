package image

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import viewext.ViewDetach

object GifLoader {
    private const val FRAME_MS = 40L

    /**
     * Shows the gif [resId] in [view] and plays its frames [fromFrame] to [toFrame] in a loop, one
     * every [FRAME_MS], as the drawable's level, until the view is detached. A still image just
     * shows.
     */
    fun load(view: ImageView, resId: Int, fromFrame: Int, toFrame: Int) {
        view.setImageResource(resId)
        val frames = ValueAnimator.ofInt(fromFrame, toFrame)
        frames.duration = (toFrame - fromFrame + 1) * FRAME_MS
        frames.repeatCount = ValueAnimator.INFINITE
        frames.interpolator = LinearInterpolator()
        frames.addUpdateListener { view.setImageLevel(it.animatedValue as Int) }
        frames.start()
        ViewDetach.onDetach(view) { frames.cancel() }
    }
}
