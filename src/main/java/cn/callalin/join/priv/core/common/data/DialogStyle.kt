package cn.callalin.join.priv.core.common.data

/**
 * How a dialog ad is shown; an item's resourceDisplayStyle is one of these ordinals.
 */
enum class DialogStyle {
    STYLE_DIALOG_ACTIVITY
}
