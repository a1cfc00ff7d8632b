package cn.callalin.join.priv.core.advert.utils

import android.graphics.Color

object AdColorUtils {
    /**
     * Parses "#RRGGBB", "#AARRGGBB" or a colour name; a null or blank one gives [defaultColor]. A bad
     * colour throws IllegalArgumentException.
     */
    fun parseColor(color: String?, defaultColor: Int): Int =
        if (color.isNullOrBlank()) defaultColor else Color.parseColor(color)
}
