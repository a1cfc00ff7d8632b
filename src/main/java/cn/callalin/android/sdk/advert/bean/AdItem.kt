package cn.callalin.android.sdk.advert.bean

/**
 * 一条广告的数据。[slideEnabled] and [clickEnabled] are the item's interaction settings: whether a
 * slide, or a tap, on the ad fires it.
 */
class AdItem(
    val type: String? = null,
    val resourceDisplayStyle: Int = 0,
    val content: Content = Content(),
    val closeable: Boolean = false,
    val slideEnabled: Boolean = false,
    val clickEnabled: Boolean = false
)

/**
 * 广告内容：the text, its label, the icon and the url a click opens.
 */
class Content(
    val title: String? = null,
    val label: String? = null,
    val image: String? = null,
    val url: String? = null,
    val style: Style? = null
)

/**
 * Colours are strings that AdColorUtils parses; the font size is in sp.
 */
class Style(val color: String? = null, val fontSize: Int? = null, val backgroundColor: String? = null)
