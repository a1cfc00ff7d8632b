/*
 * Wires the tappable parts of an ad's CTA into AdHandler.click and ClickTracker. bindClickAreas
 * sets plain click listeners. setCtaText fills the CTA text and adjusts the slide layout; then,
 * depending on the ctaEnabled and slideEnabled flags from ClickTracker.state, it installs a touch
 * listener on the ad area that sorts gestures with a TouchTracker. The ctaView and ctaLayout
 * fields are read but never assigned here, and their steps are skipped while they are null. Every
 * touch-triggered click passes through checkClickInterval, one shared one-second throttle.
 */
package app.advert.display

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import cn.callalin.join.priv.core.advert.utils.ui.CTARelativeLayout
import dimension.DimensionUtils
import gesture.TouchTracker
import params.CtaDisplayParam
import tracking.ClickTracker
import views.ViewUtils

/**
 * CTA（行动号召）点击事件绑定器。
 * 负责绑定 CTA 按钮、区域、文本等多种点击区域的事件监听和触摸手势追踪（滑动 vs 点击）。
 */
internal class CtaClickBinder(private val param: CtaDisplayParam, private val adHandler: AdHandler?) {
    var ctaView: View? = null
    var ctaLayout: CTARelativeLayout? = null
    /**
     * Time of the last throttle check in epoch milliseconds; the initial 0 lets the first check
     * pass.
     */
    private var lastClickTime: Long = 0

    fun bindClickAreas() {
        val adItem = adHandler?.adItem
        // A null adItem also counts as non-proxy, so the listeners are still bound.
        val bindNonProxySdk = adItem?.type != "proxy-sdk"
        if (bindNonProxySdk && this.ctaView != null) {
            this.ctaView!!.setOnClickListener { view -> handleAreaClick(view) }
        }
        val hostView = param.view
        val cta7AreaView = hostView.findViewById<View>(R.id.join_ad__ids_cta_click_area)
        val cta7TextView = hostView.findViewById<View>(R.id.join_ad__ids_component_cta_text)
        if (bindNonProxySdk && ClickTracker.state(this.adHandler, false).ctaEnabled) {
            cta7AreaView?.setOnClickListener { view -> handleCtaClick(view) }
            cta7TextView?.setOnClickListener { view -> handleTextClick(view) }
            this.ctaLayout?.addFreeTouchView(cta7TextView)
        }
        // setParams runs whatever the flags, here with ctaView. setCtaText passes adAreaView
        // instead when neither gesture is enabled.
        this.ctaLayout?.setParams(param.ad.adIdLong, this.ctaView, cta7AreaView, this.adHandler)
        // Without a third-party container, the whole host view is searched for the skip text.
        val thirdPartyContainer = hostView.findViewById<View>(R.id.join_ad__ids_third_container) ?: hostView
        this.ctaLayout?.addFreeTouchView(findTouchTarget(thirdPartyContainer))
        this.ctaLayout?.addFreeTouchView(hostView.findViewById(R.id.join_ad__common_id_video_mute_layout))
    }

    fun setCtaText(text: String) {
        val hostView = param.view
        // The host layout must contain this text view, slideImageView and slideTextLayout, because
        // they are used without null checks. bottomCtaLayout is also needed whenever the download
        // bar is visible.
        val cta7TextView = hostView.findViewById<TextView>(R.id.join_ad__ids_component_cta_text)
        // Non-blank text leaves the current visibility unchanged, so a view hidden earlier stays
        // hidden.
        cta7TextView.text = text
        // INVISIBLE hides blank text but keeps its space.
        if (text.isBlank()) {
            cta7TextView.visibility = View.INVISIBLE
        }
        hostView.findViewById<ImageView>(R.id.slideImageView)!!.setImageResource(R.drawable.join_ad__startup_cta8_cta9_slide)
        val adAreaView = hostView.findViewById<View>(R.id.join_ad__ids_ad_click_area)
        (adAreaView ?: hostView).setOnClickListener(null)
        val cta7AreaView = hostView.findViewById<View>(R.id.join_ad__ids_cta_click_area)
        val slideTextLayout = hostView.findViewById<View>(R.id.slideTextLayout)
        val appDownloadLayout = hostView.findViewById<View>(R.id.join_ad__app_download_layout_id)
        val bottomCtaLayout = hostView.findViewById<View>(R.id.bottomCtaLayout)
        // Without a visible download bar, the slide text gets a 20 dp bottom margin; otherwise
        // both bottom bars turn transparent.
        if (appDownloadLayout == null || appDownloadLayout.visibility != View.VISIBLE) {
            val marginParams = slideTextLayout.layoutParams as? ViewGroup.MarginLayoutParams
            if (marginParams != null) {
                marginParams.bottomMargin = DimensionUtils.dpToPx(20f)
                slideTextLayout.layoutParams = marginParams
            }
        } else {
            appDownloadLayout.setBackgroundColor(Color.TRANSPARENT)
            bottomCtaLayout.setBackgroundColor(Color.TRANSPARENT)
        }
        val thirdPartyContainer = hostView.findViewById<View>(R.id.join_ad__ids_third_container) ?: hostView
        this.ctaLayout?.addFreeTouchView(findTouchTarget(thirdPartyContainer))
        this.ctaLayout?.addFreeTouchView(hostView.findViewById(R.id.join_ad__common_id_video_mute_layout))
        // A touch counts as inside when it falls in any of these four views.
        val isTouchWithinCtaArea = { motionEvent: MotionEvent ->
            ViewUtils.isTouchInside(cta7AreaView, motionEvent)
                || ViewUtils.isTouchInside(slideTextLayout, motionEvent)
                || ViewUtils.isTouchInside(bottomCtaLayout, motionEvent)
                || ViewUtils.isTouchInside(cta7TextView, motionEvent)
        }
        val gestureState = ClickTracker.state(this.adHandler, false)
        // At most one of the three branches below runs, each with its own TouchTracker. With
        // neither flag set, no touch listener is installed and interception is set back to false.
        if (gestureState.ctaEnabled || gestureState.slideEnabled) {
            this.ctaLayout?.setDisableIntercept(true)
            if (gestureState.ctaEnabled && !gestureState.slideEnabled) {
                val touchTracker = TouchTracker()
                adAreaView?.setOnTouchListener { view, motionEvent ->
                    handleSlideModeTouch(touchTracker, isTouchWithinCtaArea, view, motionEvent)
                }
            }
            if (!gestureState.ctaEnabled && gestureState.slideEnabled) {
                val touchTracker = TouchTracker()
                adAreaView?.setOnTouchListener { view, motionEvent ->
                    handleClickModeTouch(touchTracker, isTouchWithinCtaArea, view, motionEvent)
                }
            }
            if (gestureState.ctaEnabled && gestureState.slideEnabled) {
                val touchTracker = TouchTracker()
                adAreaView?.setOnTouchListener { view, motionEvent ->
                    handleBothModeTouch(touchTracker, isTouchWithinCtaArea, view, motionEvent)
                }
            }
        } else {
            this.ctaLayout?.setDisableIntercept(false)
            this.ctaLayout?.setParams(param.ad.adIdLong, adAreaView, cta7AreaView, this.adHandler)
        }
    }

    // 三种触摸分发模式的统一实现
    private fun dispatchTouch(
        tracker: TouchTracker,
        withinArea: (MotionEvent) -> Boolean,
        view: View,
        motionEvent: MotionEvent,
        onInside: (Boolean) -> Unit,    // 参数：事件是否在热区内
        onOutside: (Boolean) -> Unit     // 参数：事件是否在热区内
    ): Boolean {
        // Tracking comes first so that clickGesture and slideGesture reflect this event. Returning
        // true consumes every event, so the view's own click handling never receives it.
        tracker.track(motionEvent)
        val eventInside = withinArea(motionEvent)
        if (eventInside) onInside(eventInside) else onOutside(eventInside)
        return true
    }

    /**
     * Used when only ctaEnabled is set. Inside the area, a tap or a slide clicks with true and is
     * tracked; outside, only a slide clicks, with true and untracked.
     */
    private fun handleSlideModeTouch(
        tracker: TouchTracker, withinArea: (MotionEvent) -> Boolean,
        view: View, motionEvent: MotionEvent
    ): Boolean = dispatchTouch(tracker, withinArea, view, motionEvent,
        onInside = {
            if (tracker.clickGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.CLICK)
                    ClickTracker.track(adHandler, TriggerType.CLICK)
                }
            } else if (tracker.slideGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.SLIDE)
                    ClickTracker.track(adHandler, TriggerType.SLIDE)
                }
            }
        },
        onOutside = {
            if (tracker.slideGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.SLIDE)
                }
            }
        }
    )

    /**
     * Used when only slideEnabled is set: inside touches are ignored, and outside a tap clicks
     * with false and nothing is tracked.
     */
    private fun handleClickModeTouch(
        tracker: TouchTracker, withinArea: (MotionEvent) -> Boolean,
        view: View, motionEvent: MotionEvent
    ): Boolean = dispatchTouch(tracker, withinArea, view, motionEvent,
        onInside = {},
        onOutside = {
            if (tracker.clickGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(false, TriggerType.CLICK)
                }
            }
        }
    )

    /**
     * Same as handleSlideModeTouch inside the area. Outside, a slide clicks with true and is
     * tracked; otherwise a tap clicks with false, untracked.
     */
    private fun handleBothModeTouch(
        tracker: TouchTracker, withinArea: (MotionEvent) -> Boolean,
        view: View, motionEvent: MotionEvent
    ): Boolean = dispatchTouch(tracker, withinArea, view, motionEvent,
        onInside = {
            if (tracker.clickGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.CLICK)
                    ClickTracker.track(adHandler, TriggerType.CLICK)
                }
            } else if (tracker.slideGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.SLIDE)
                    ClickTracker.track(adHandler, TriggerType.SLIDE)
                }
            }
        },
        onOutside = {
            if (tracker.slideGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(true, TriggerType.SLIDE)
                    ClickTracker.track(adHandler, TriggerType.SLIDE)
                }
            } else if (tracker.clickGesture) {
                if (checkClickInterval()) {
                    adHandler?.click(false, TriggerType.CLICK)
                }
            }
        }
    )

    /**
     * Every call stamps lastClickTime, even a rejected one, so the gap runs from the previous
     * check. Calls at 0, 500 and 1600 ms give pass (against the initial 0), fail, then pass (1100
     * > 1000). Calls every 900 ms fail after the first, and a gap of exactly 1000 fails.
     */
    private fun checkClickInterval(): Boolean {
        val timeSinceLastClick = System.currentTimeMillis() - lastClickTime
        lastClickTime = System.currentTimeMillis()
        return timeSinceLastClick > 1000
    }

    /**
     * 广告区域点击回调处理。
     */
    private fun handleAreaClick(view: View) {
        // Unlike the CTA and text handlers, this passes false and records nothing with
        // ClickTracker.
        this.adHandler?.click(false, TriggerType.CLICK)
    }

    /**
     * CTA 按钮点击回调处理。
     */
    private fun handleCtaClick(view: View) {
        this.adHandler?.click(true, TriggerType.CLICK)
        ClickTracker.track(this.adHandler, TriggerType.CLICK)
    }

    /**
     * 文本区域点击回调处理。
     */
    private fun handleTextClick(view: View) {
        this.adHandler?.click(true, TriggerType.CLICK)
        ClickTracker.track(this.adHandler, TriggerType.CLICK)
    }

    companion object {
        /**
         * 递归在视图树中查找"跳过"文本按钮，然后向上遍历寻找合适的触摸目标视图。
         */
        private fun findTouchTarget(view: View?): View? {
            // The root itself may be the skip text; otherwise children are searched in order and
            // the first match wins.
            val touchView = if (view == null) {
                null
            } else if (isSkipText(view)) {
                view
            } else if (view is ViewGroup) {
                var result: View? = null
                for (i in 0..<view.childCount) {
                    val child = view.getChildAt(i)
                    result = ViewUtils.findMatching(child) { isSkipText(it) }
                    if (result != null) break
                }
                result
            } else {
                null
            }

            val result = touchView ?: return null
            // 向上遍历最多3层，从最外层起选出满足尺寸约束的第一个父视图
            val ancestors = generateSequence({ result.parent as? View }) { it.parent as? View }
                .take(3)
                .toList()
            // Up to three parents are tried from the outermost inward. The first one no taller
            // than three times the text and no wider than 40% of the screen wins, else the text
            // itself. On a 1080 px screen with 60 px text, a parent 180 px tall and 432 px wide
            // qualifies, but one 181 px tall does not.
            return ancestors.reversed().firstOrNull { parent ->
                val maxWidth = (result.context.resources.displayMetrics.widthPixels * 0.4f).toInt()
                parent.measuredHeight <= result.measuredHeight * 3 && parent.measuredWidth <= maxWidth
            } ?: result
        }

        /**
         * 判断给定视图是否为"跳过"文本按钮（可见且文本包含"跳过"）。
         */
        private fun isSkipText(v: View): Boolean {
            if (v is TextView) {
                // isShown requires this view and every ancestor to be visible.
                if (v.isShown) {
                    return v.text.contains("跳过")
                }
            }
            return false
        }
    }
}
