/*
 * Runs the interactive call-to-action of a startup ad. It inflates a CTA layout into a content
 * area and turns taps, swipes, shakes and phone tilts into AdController.click calls, each with a
 * trigger type, and most of them are also reported through InteractHelper. The setup methods
 * inflate first and then look up views by id on holder.rootView, so they depend on the layout
 * landing in that tree. All triggers share one debounce stamp through shouldHandleClick. Detach
 * hooks collected in disposables, together with cleanup, release the tilt and shake detectors and
 * stop the endless bounce animation.
 */
package cn.callalin.android.sdk.priv.item.startup

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach
import androidx.fragment.app.FragmentActivity
import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.ad.AdController
import cn.callalin.android.sdk.priv.logic.click.TriggerType
import cn.callalin.join.priv.core.advert.utils.ui.CTARelativeLayout
import cn.callalin.join.priv.core.advert.utils.ui.TiltView
import cn.callalin.join.priv.core.common.utils.TiltConfigJsonData
import config.RemoteConfig
import detector.ShakeDetector
import detector.SwipeTracker
import detector.TiltDetector
import disposable.DisposableBag
import env.AppEnv
import image.GifLoader
import interact.InteractHelper
import model.AdViewParam
import util.ContextUtils
import util.DisplayUtils
import viewext.ViewDetach
import viewutil.ActivityUtils
import viewutil.ViewUtils

/**
 * holder supplies the root view and advert id; ad may be null, in which case every click call is
 * skipped but listeners and animations still run.
 */
class StartupCtaController(
    val holder: AdViewParam,
    val ad: AdController?
) {

    /**
     * Assigned from outside; when non-null, bindClickAreas makes a tap on it call click(false,
     * CLICK).
     */
    var clickView: View? = null
    /**
     * Every use is a safe call, so with it null the click-view and free-touch registrations are
     * skipped.
     */
    var ctaLayout: CTARelativeLayout? = null
    var freeTouchView: View? = null
    /**
     * Collects the hooks returned by ViewDetach.onDetach; cleanup releases them together.
     */
    val disposables = DisposableBag(null)
    /**
     * Time of the last shouldHandleClick call, shared by taps, swipes and shakes alike.
     */
    var lastClickTime = 0L
    /**
     * Cleared by cleanup; bounceUp and bounceDown stop chaining into each other once it is false.
     */
    var active = true
    /**
     * Only the latest detector is kept; setup methods release the previous one before replacing
     * it.
     */
    var tiltHelper: TiltDetector? = null
    var shakeHelper: ShakeDetector? = null

    /** Shared swipe/shake/tilt gesture CTA — cta12, cta13, cta14 */
    fun setupInteractiveCta(
        contentArea: ViewGroup,
        text: String,
        hasShake: Boolean,
        hasTilt: Boolean
    ) {
        val ctx = contentArea.context
        LayoutInflater.from(ctx).inflate(
            R.layout.join_ad__startup_cta12_cta13_cta14_slide_shake,
            contentArea
        )
        // No image and SlideDirection.ALl, so a swipe in any direction counts, not only upward.
        configureCta(text, null, SlideDirection.ALl)

        val ctaArea = holder.rootView.findViewById<View>(R.id.join_ad__ids_cta_click_area)
        // Waits for the first pre-draw so contentArea.height is laid out before the bounce offset
        // is computed from it.
        OneShotPreDrawListener.add(ctaArea) {
            bounceUp(ctaArea, contentArea.height)
        }
        // Detaching the CTA area runs cleanup, which also ends the bounce loop.
        ViewDetach.onDetach(ctaArea) { releaseController(this) }?.let { disposables.items.add(it) }
        val gifView = holder.rootView.findViewById<ImageView>(R.id.gif)
        val titleView = contentArea.findViewById<TextView>(R.id.title)
        titleView.text = "任意滑动"
        // When both flags are set, the tilt branch runs second, so its GIF and title replace the
        // shake ones while shake detection keeps running.
        if (hasShake) {
            startShakeAnimation(gifView)
            GifLoader.load(gifView, R.drawable.join_ad__dialog_shake_envelop_style12_gif, 0, 28)
            titleView.text = "摇一摇 或 任意滑动"
        }
        if (hasTilt) {
            GifLoader.load(gifView, R.drawable.join_ad__startup_cta10_cta13_gif, 0, 27)
            titleView.text = "转动手机 或 任意滑动"
            // Falls back to built-in tilt settings when the remote config has no entry.
            val data = (RemoteConfig.get("advert_interact_z", TiltConfigJsonData::class.java)
                ?: TiltConfigJsonData(40, true, true))
            val mode = InteractHelper.resolveMode(ad, false)
            val fragAct = ActivityUtils.findActivity(ctx) as? FragmentActivity
            // Without a FragmentActivity no tilt detector is created, but the tilt GIF and title
            // still show.
            if (fragAct != null) {
                tiltHelper?.release()
                val tilt = TiltDetector(fragAct, data)
                tiltHelper = tilt
                // Tilt starts only once titleView is about to draw, so it has its final size.
                OneShotPreDrawListener.add(titleView) {
                    tilt.start(fragAct, titleView, mode)
                }
                // Only the detector is released here; the controller itself is cleaned up through
                // the CTA area's detach hook.
                ViewDetach.onDetach(contentArea) { releaseTilt(tilt) }?.let { disposables.items.add(it) }
            }
        }
    }

    fun bounceUp(view: View, height: Int) {
        // Example: height 1000 and dpToPx(30) = 90 give 1000 / -2 + 90 = -410, lifting the view
        // 410 px; integer division truncates toward zero, so 1001 / -2 = -500.
        val toY = (height / -2) + DisplayUtils.dpToPx(30.0f)
        // Starts from the current translation, so the first leg moves from wherever the view sits.
        val animator = ValueAnimator.ofInt(view.translationY.toInt(), toY)
        animator.addUpdateListener { animation ->
            view.translationY = (animation.animatedValue as Int).toFloat()
            // At the end of each one-second leg the other leg starts, bobbing endlessly until
            // active is false or the context no longer resolves to an activity.
            if (animation.animatedFraction >= 1.0f && ActivityUtils.findActivity(view.context) != null && active) {
                animation.cancel()
                bounceDown(view, height)
            }
        }
        animator.duration = 1000L
        animator.start()
    }

    fun bounceDown(view: View, height: Int) {
        val fromY = (height / -2) + DisplayUtils.dpToPx(30.0f)
        // Goes 20 dp further in the negative direction, e.g. -410 to -470 at 3x density; bounceUp
        // then runs from -470 back to -410.
        val toY = fromY - DisplayUtils.dpToPx(20.0f)
        val animator = ValueAnimator.ofInt(fromY, toY)
        animator.addUpdateListener { animation ->
            view.translationY = (animation.animatedValue as Int).toFloat()
            if (animation.animatedFraction >= 1.0f && ActivityUtils.findActivity(view.context) != null && active) {
                animation.cancel()
                bounceUp(view, height)
            }
        }
        animator.duration = 1000L
        animator.start()
    }

    /** Tilt-only CTA — cta10 */
    fun setupTiltCta(contentArea: ViewGroup, text: String) {
        val ctx = contentArea.context
        val activity = ActivityUtils.findActivity(holder.rootView.context) as? ComponentActivity
        // Without a ComponentActivity nothing is inflated and no click areas are bound.
        if (activity == null) return
        LayoutInflater.from(ctx).inflate(R.layout.join_ad__startup_cta10_tilt, contentArea)
        holder.rootView.findViewById<TextView>(R.id.join_ad__ids_component_cta_text).text = text
        val phoneIv = holder.rootView.findViewById<ImageView>(R.id.phoneIv)
        GifLoader.load(phoneIv, R.drawable.join_ad__startup_cta10_cta13_gif, 0, 27)
        val data = (RemoteConfig.get("advert_interact_z", TiltConfigJsonData::class.java)
            ?: TiltConfigJsonData(40, true, true))
        val mode = InteractHelper.resolveMode(ad, false)
        holder.rootView.findViewById<TextView>(R.id.pcTv).apply {
            // The extra label is shown only when AppEnv reports PC mode.
            visibility = if (AppEnv.isPcMode()) View.VISIBLE else View.GONE
        }
        tiltHelper?.release()
        val tilt = TiltDetector(activity, data)
        tiltHelper = tilt
        val tiltView = holder.rootView.findViewById<TiltView>(R.id.tiltView)
        // Tilt starts once the TiltView is about to draw, so it has its final size.
        OneShotPreDrawListener.add(tiltView) {
            tilt.start(activity, tiltView, mode)
        }
        // Detach releases only the tilt detector; this path starts no bounce loop and no gesture
        // listener.
        ViewDetach.onDetach(contentArea) { dismissTilt(tilt) }?.let { disposables.items.add(it) }
        bindClickAreas()
    }

    fun bindClickAreas() {
        val adItem = ad?.adItem
        // Ads whose item type is proxy-sdk get no listeners here; with ad null the listeners are
        // still set and their click calls do nothing.
        if (!(adItem != null && adItem.type == "proxy-sdk") && clickView != null) {
            clickView!!.setOnClickListener { view -> onAdClick(this, view) }
        }
        val clickArea = holder.rootView.findViewById<View>(R.id.join_ad__ids_cta_click_area)
        if (!(adItem != null && adItem.type == "proxy-sdk") && clickArea != null) {
            // The CTA area sends click(true, CLICK) and clickView sends click(false, CLICK); both
            // are debounced and neither is reported to InteractHelper.
            clickArea.setOnClickListener { view -> onCtaClick(this, view) }
        }
        ctaLayout?.setParams(holder.advert.adIdLong, clickView, clickArea, ad)
        addFreeTouchViews()
    }

    fun addFreeTouchViews() {
        // Searches the third-party container for the skip button, or the whole root when that
        // container is absent.
        val videoContainer = holder.rootView.findViewById<View>(R.id.join_ad__ids_third_container) ?: holder.rootView
        // Called from both bindClickAreas and configureCta, so the same views can be passed more
        // than once.
        ctaLayout?.addFreeTouchView(freeTouchView)
        ctaLayout?.addFreeTouchView(findClickableContainer(videoContainer))
        ctaLayout?.addFreeTouchView(holder.rootView.findViewById<View>(R.id.join_ad__common_id_video_mute_layout))
        ctaLayout?.addFreeTouchView(holder.rootView.findViewById<View>(R.id.redPacketView))
    }

    fun configureCta(text: String?, imageRes: Int?, slideDirection: SlideDirection?) {
        // A supplied image is cleared again when the root view detaches.
        if (imageRes != null) {
            val slideImageView = holder.rootView.findViewById<ImageView>(R.id.slideImageView)
            slideImageView.setImageResource(imageRes)
            ViewDetach.onDetach(holder.rootView) { clearImage(slideImageView) }?.let { disposables.items.add(it) }
        }

        holder.rootView.findViewById<TextView>(R.id.join_ad__ids_component_cta_text).text = text
        val adClickArea: View? = holder.rootView.findViewById<View>(R.id.join_ad__ids_ad_click_area)
        (adClickArea ?: holder.rootView).setOnClickListener(null)

        val gestureArea = holder.rootView.findViewById<View>(R.id.join_ad__ids_cta_click_area)
        val clickableArea = holder.rootView.findViewById<View>(R.id.bottomLayout)
        addFreeTouchViews()
        // A touch counts as inside when it lands in either the gesture area or the bottom layout.
        val touchChecker = { event: MotionEvent -> isTouchInside(gestureArea, clickableArea, event) }

        val mode = InteractHelper.resolveMode(ad, false)
        // With slide and click both disabled, the layout keeps intercepting, receives the click
        // and gesture areas, and no touch listener is installed.
        if (!mode.slideEnabled && !mode.clickEnabled) {
            ctaLayout?.setDisableIntercept(false)
            ctaLayout?.setParams(holder.advert.adIdLong, adClickArea, gestureArea, ad)
        } else {
            // At most one of the three blocks below matches; each listener returns true, so the ad
            // area consumes every touch event, and a null ad area gets no listener.
            ctaLayout?.setDisableIntercept(true)
            // Slide only: inside the CTA region a tap or a matching swipe fires with true and is
            // reported; outside, only a matching swipe fires and taps are ignored. UP accepts
            // upward swipes only, ALl any swipe.
            if (mode.slideEnabled && !mode.clickEnabled) {
                val statsSlide = SwipeTracker()
                adClickArea?.setOnTouchListener { _, event ->
                    statsSlide.onTouch(event)
                    if (touchChecker(event)) {
                        if (statsSlide.isClick) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.CLICK)
                                InteractHelper.report(ad, TriggerType.CLICK)
                            }
                        } else if (statsSlide.isSlideUp && slideDirection == SlideDirection.UP) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.SLIDE)
                                InteractHelper.report(ad, TriggerType.SLIDE)
                            }
                        } else if (statsSlide.isSlide && slideDirection == SlideDirection.ALl) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.SLIDE)
                                InteractHelper.report(ad, TriggerType.SLIDE)
                            }
                        }
                    } else if (statsSlide.isSlideUp && slideDirection == SlideDirection.UP) {
                        if (shouldHandleClick()) {
                            ad?.click(true, TriggerType.SLIDE)
                            InteractHelper.report(ad, TriggerType.SLIDE)
                        }
                    } else if (statsSlide.isSlide && slideDirection == SlideDirection.ALl) {
                        if (shouldHandleClick()) {
                            ad?.click(true, TriggerType.SLIDE)
                            InteractHelper.report(ad, TriggerType.SLIDE)
                        }
                    }
                    true
                }
            }
            // Click only: a tap fires click(false, CLICK) only when it lands outside the CTA
            // region, without a report; touches inside do nothing.
            if (!mode.slideEnabled && mode.clickEnabled) {
                val statsClick = SwipeTracker()
                adClickArea?.setOnTouchListener { _, event ->
                    statsClick.onTouch(event)
                    if (!touchChecker(event) && statsClick.isClick && shouldHandleClick()) {
                        ad?.click(false, TriggerType.CLICK)
                    }
                    true
                }
            }
            // Both enabled: behaves as slide-only, and in addition a tap outside the CTA region
            // fires click(false, CLICK) without a report.
            if (mode.slideEnabled && mode.clickEnabled) {
                val statsBoth = SwipeTracker()
                adClickArea?.setOnTouchListener { _, event ->
                    statsBoth.onTouch(event)
                    if (touchChecker(event)) {
                        if (statsBoth.isClick) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.CLICK)
                                InteractHelper.report(ad, TriggerType.CLICK)
                            }
                        } else if (statsBoth.isSlideUp && slideDirection == SlideDirection.UP) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.SLIDE)
                                InteractHelper.report(ad, TriggerType.SLIDE)
                            }
                        } else if (statsBoth.isSlide && slideDirection == SlideDirection.ALl) {
                            if (shouldHandleClick()) {
                                ad?.click(true, TriggerType.SLIDE)
                                InteractHelper.report(ad, TriggerType.SLIDE)
                            }
                        }
                    } else if (statsBoth.isSlideUp && slideDirection == SlideDirection.UP) {
                        if (shouldHandleClick()) {
                            ad?.click(true, TriggerType.SLIDE)
                            InteractHelper.report(ad, TriggerType.SLIDE)
                        }
                    } else if (statsBoth.isSlide && slideDirection == SlideDirection.ALl) {
                        if (shouldHandleClick()) {
                            ad?.click(true, TriggerType.SLIDE)
                            InteractHelper.report(ad, TriggerType.SLIDE)
                        }
                    } else {
                        if (statsBoth.isClick && shouldHandleClick()) {
                            ad?.click(false, TriggerType.CLICK)
                        }
                    }
                    true
                }
            }
        }
    }

    /** Debounce: true only if more than one second passed since the previous call. */
    fun shouldHandleClick(): Boolean {
        // Every call moves the stamp, even a rejected one: calls at 0, 800, 1500 and 2600 ms
        // return true, false, false, true, because 1500 is only 700 ms after 800.
        val result = System.currentTimeMillis() - lastClickTime > 1000L
        lastClickTime = System.currentTimeMillis()
        return result
    }

    fun cleanup() {
        // Several detach hooks can run this; the nulled fields turn later tilt and shake steps
        // into no-ops.
        tiltHelper?.release()
        tiltHelper = null
        // The bounce loop stops at the end of its current leg.
        active = false
        shakeHelper?.stop()
        shakeHelper = null
        disposables.release()
    }

    fun startShakeAnimation(gifView: ImageView) {
        // Returns without detecting when the view's context has no host.
        if (ContextUtils.findHost(gifView.context) == null) return

        // Keeps a single shake detector: the previous one is stopped before the new one takes its
        // place.
        shakeHelper?.stop()
        val shake = ShakeDetector(gifView)
        shakeHelper = shake
        shake.listener = object : ShakeDetector.Listener {
            override fun onShake() {
                // A shake fires the ad like a swipe does, then detection restarts with a new
                // detector. startShakeAnimation stops the old one first.
                if (shouldHandleClick()) {
                    ad?.click(true, TriggerType.SHAKE)
                    InteractHelper.report(ad, TriggerType.SHAKE)
                }
                startShakeAnimation(gifView)
            }
        }
        // Start detecting once attached, and release everything when detached again
        gifView.doOnAttach {
            shake.start()
            // Detaching gifView runs the full cleanup, not just a shake stop.
            gifView.doOnDetach { cleanup() }
        }
        // Each call, including the restart after every shake, adds another detach hook to
        // disposables.
        ViewDetach.onDetach(gifView) { releaseController(this) }?.let { disposables.items.add(it) }
    }

    companion object {
        private fun releaseTilt(tilt: TiltDetector) {
            tilt.release()
        }

        private fun releaseController(controller: StartupCtaController) {
            controller.cleanup()
        }

        /**
         * Does the same release as releaseTilt; only the call site differs.
         */
        private fun dismissTilt(tilt: TiltDetector) {
            tilt.release()
        }

        /**
         * A debounced CTA-area tap, sent with true like the in-region gestures in configureCta.
         */
        private fun onCtaClick(controller: StartupCtaController, view: View) {
            if (controller.shouldHandleClick()) {
                controller.ad?.click(true, TriggerType.CLICK)
            }
        }

        /**
         * A debounced tap on clickView, sent with false like the out-of-region taps in
         * configureCta.
         */
        private fun onAdClick(controller: StartupCtaController, view: View) {
            if (controller.shouldHandleClick()) {
                controller.ad?.click(false, TriggerType.CLICK)
            }
        }

        private fun clearImage(imageView: ImageView) {
            imageView.setImageDrawable(null)
        }

        /**
         * Either area is enough; configureCta uses this to separate in-region touches from
         * out-of-region ones.
         */
        private fun isTouchInside(area1: View?, area2: View?, event: MotionEvent): Boolean {
            return ViewUtils.isTouchInside(area1, event) || ViewUtils.isTouchInside(area2, event)
        }

        /**
         * Finds the visible skip button below [root] and returns its outermost compact ancestor
         * (at most three levels up), or the button itself if none fits.
         */
        @JvmStatic
        fun findClickableContainer(root: View?): View? {
            val predicate: (View) -> Boolean = { it.isSkipButton() }
            // The root itself is tested first, then each child in order, stopping at the first
            // skip button found.
            val skipButton = when {
                root == null -> null
                predicate(root) -> root
                root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull {
                    ViewUtils.findView(root.getChildAt(it), predicate)
                }
                else -> null
            } ?: return null
            val candidates = mutableListOf<View>()
            // Collects up to three ancestors, nearest first; the walk ends early at a parent that
            // is not a View.
            var parent = skipButton.parent as? View
            repeat(3) {
                parent?.let { candidates.add(it) }
                parent = parent?.parent as? View
            }
            // Reversed so the outermost ancestor is tried first.
            candidates.reverse()
            // Example: a 1080 px wide screen gives 432 px; with a 60 px tall button, an ancestor
            // passes if it is at most 180 px tall and 432 px wide.
            val maxWidth = (skipButton.context.resources.displayMetrics.widthPixels * 0.4f).toInt()
            for (view in candidates) {
                // Measured sizes are used, so before the first measure every size is zero and the
                // outermost ancestor passes.
                if (view.measuredHeight <= skipButton.measuredHeight * 3 && view.measuredWidth <= maxWidth) {
                    return view
                }
            }
            return skipButton
        }

        private fun View.isSkipButton(): Boolean {
            // isShown also requires every ancestor to be visible and the view to be attached, so
            // hidden skip labels are not matched.
            return this is TextView && isShown && text.contains("跳过")
        }
    }
}
