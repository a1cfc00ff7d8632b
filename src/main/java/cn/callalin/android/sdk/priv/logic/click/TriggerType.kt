/*
 * The gesture that fired a click, as AdHandler and InteractHelper log it.
 */
package cn.callalin.android.sdk.priv.logic.click

/**
 * 触发广告点击的手势。
 */
enum class TriggerType {
    CLICK,
    SLIDE,
    SHAKE
}
