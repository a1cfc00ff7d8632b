package viewext

import android.view.View
import disposable.Disposable

object ViewDetach {
    /**
     * Runs [action] once, the next time [view] is detached from its window; releasing what it
     * gives stops the wait.
     */
    fun onDetach(view: View, action: () -> Unit): Disposable? {
        val listener = object : View.OnAttachStateChangeListener {
            // Only the detach is waited for.
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                action()
            }
        }
        view.addOnAttachStateChangeListener(listener)
        return Disposable { view.removeOnAttachStateChangeListener(listener) }
    }
}
