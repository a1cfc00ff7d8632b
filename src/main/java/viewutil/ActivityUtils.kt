package viewutil

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    /**
     * The activity that [context] is or wraps; null when there is none, or when it is finishing or
     * destroyed.
     */
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current.takeUnless { it.isFinishing || it.isDestroyed }
            }
            current = current.baseContext
        }
        return null
    }
}
