package cn.callalin.join.priv.core.advert.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 转动提示视图：the tilt CTA's view, which TiltDetector turns with the phone.
 */
class TiltView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
