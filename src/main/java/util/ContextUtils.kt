package util

import android.app.Activity
import android.content.Context
import viewutil.ActivityUtils

/**
 * The host of a view is the activity that [ActivityUtils.findActivity] finds for its context.
 */
object ContextUtils {
    fun findHost(context: Context): Activity? = ActivityUtils.findActivity(context)
}
