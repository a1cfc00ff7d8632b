/*
 * Carries the context a display inflates with, plus an optional event callback.
 */
package params

import android.content.Context
import callback.AdEventCallback

/**
 * 广告展示上下文。
 */
class AdDisplayContext(private val context: Context) {
    var eventCallback: AdEventCallback? = null

    fun getContext(): Context = context
}
