package cn.callalin.android.sdk.priv.item.startup

/**
 * Which swipes fire the startup CTA: only upward ones, or all.
 */
enum class SlideDirection {
    UP,
    ALl
}
