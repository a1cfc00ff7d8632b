package cn.callalin.join.priv.core.advert.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import detector.SwipeTracker
import viewutil.ViewUtils

/**
 * 拦截广告点击的布局。While intercepting, it takes every touch that does not start on a free-touch
 * view: a tap on the CTA view clicks the ad as a CTA click, a tap on the click view as a plain click.
 * With interception disabled, every touch goes to its children.
 */
class CTARelativeLayout(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private var clickView: View? = null
    private var ctaView: View? = null
    private var adHandler: AdHandler? = null
    private val freeTouchViews = mutableListOf<View>()
    private var disableIntercept = false
    private var touchOnFreeView = false
    private val tracker = SwipeTracker()

    fun setParams(adId: Long, clickView: View?, ctaView: View?, adHandler: AdHandler?) {
        this.clickView = clickView
        this.ctaView = ctaView
        this.adHandler = adHandler
    }

    fun addFreeTouchView(view: View?) {
        if (view != null && view !in freeTouchViews) {
            freeTouchViews.add(view)
        }
    }

    fun setDisableIntercept(disable: Boolean) {
        disableIntercept = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            touchOnFreeView = freeTouchViews.any { ViewUtils.isTouchInside(it, ev) }
        }
        return !disableIntercept && !touchOnFreeView
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (disableIntercept || touchOnFreeView) return super.onTouchEvent(event)
        tracker.onTouch(event)
        if (tracker.isClick) {
            if (ViewUtils.isTouchInside(ctaView, event)) {
                adHandler?.click(true, TriggerType.CLICK)
            } else if (ViewUtils.isTouchInside(clickView, event)) {
                adHandler?.click(false, TriggerType.CLICK)
            }
        }
        return true
    }
}
