package util

import android.content.res.Resources

object DisplayUtils {
    /** Rounds to the nearest pixel at the system's density: 35dp at density 2 is 70px. */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
