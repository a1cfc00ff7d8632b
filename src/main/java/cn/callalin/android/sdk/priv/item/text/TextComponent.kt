/*
 * Binds an ad item's data into a text ad layout: a content text, a label, an optional icon image,
 * a close button and the root background. init is the entry point: it reads a UIConfig, falling
 * back to a default instance, finds the child views by id, and then runs the fill steps in a fixed
 * order. The order matters because fillContent sets the content text's visibility, and
 * fillImageViewContent reads that visibility later. Content, label and image URL come from the ad
 * item handler, while colors and font sizes come from the ad item's content style. release frees
 * the icon view after the base class has released.
 */
package cn.callalin.android.sdk.priv.item.text

import imagecallback.ImageLoadCallback

import adlogger.AdLoggerFactory

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RestrictTo

import cn.callalin.android.advert.core.R
import cn.callalin.android.sdk.advert.view.AdImageView
import cn.callalin.android.sdk.priv.item.common.cpn.CommonAdComponent
import cn.callalin.android.sdk.priv.logger.AdLogType
import cn.callalin.join.priv.core.advert.utils.AdColorUtils

import component.AdComponentParam
import imageholder.ImageLoaderHolder
import uiconfig.UIConfig

@RestrictTo(RestrictTo.Scope.LIBRARY)
class TextComponent(param: AdComponentParam) : CommonAdComponent(param) {

    private var contentRootView: View? = null
    private var contentContainerView: View? = null
    var iconView: AdImageView? = null
    private var contentTextView: TextView? = null
    private var labelTextView: TextView? = null

    private var closeView: ImageView? = null
    /**
     * Set in init to the provider's UIConfig or a new default, so it is non-null once init has
     * run.
     */
    var config: UIConfig? = null

    private fun fillLabel() {
        val label = getAdItemHandler()?.adItem?.content?.label
        // A null or blank label hides the label view and logs an error instead of showing empty
        // text.
        if (label.isNullOrBlank()) {
            labelTextView?.visibility = View.GONE
            AdLoggerFactory.create()
                .apply { type = AdLogType.ERROR }
                .forItem(getAdItemHandler())
                .log("label not found")
        } else {
            labelTextView?.visibility = View.VISIBLE
            labelTextView?.text = getAdItemHandler()?.adItem?.content?.label
        }
    }

    private fun fillImageViewContent() {
        // Depends on fillContent having run first: when the content text is not visible, the
        // icon's padding is cleared.
        if (contentTextView?.visibility != View.VISIBLE && iconView != null) {
            iconView?.setPadding(0, 0, 0, 0)
        }
        val url = getAdItemHandler()?.imageUrl
        // A null or blank URL hides the icon. Otherwise the URL goes both to the view's
        // setImageByUrl and to the shared ImageLoaderHolder, with a callback bound to this
        // component.
        if (url.isNullOrBlank()) {
            iconView?.visibility = View.GONE
        } else {
            iconView?.setImageByUrl(getAdItemHandler()?.imageUrl)
            iconView?.visibility = View.VISIBLE
            ImageLoaderHolder.instance.loadImage(getAdItemHandler()?.imageUrl, iconView, null, ImageLoadCallback(this))
        }
    }

    private fun fillContent() {
        if (getAdItemHandler()?.content().isNullOrBlank()) {
            contentTextView?.visibility = View.GONE
            AdLoggerFactory.create()
                .apply { type = AdLogType.ERROR }
                .forItem(getAdItemHandler())
                .log("title not found")
        } else {
            contentTextView?.visibility = View.VISIBLE
            contentTextView?.text = getAdItemHandler()?.content()
        }
    }

    private fun bindCloseEvent() {
        closeView = param.view.findViewById<ImageView>(R.id.close)
        if (closeView != null) {
            // With no config the resource id is 0.
            closeView?.setImageResource(config?.closeImageId ?: 0)
        }
        closeView?.setOnClickListener { getAdItemHandler()?.close(true) }
        // A null ad item or a null closeable flag counts as not closeable, so the button is
        // hidden.
        val showCloseView = config != null && (param.adItem?.closeable ?: false)
        closeView?.visibility = if (showCloseView) View.VISIBLE else View.GONE
        // Logs only when an ad item exists but the close button stays hidden.
        if (!showCloseView && param.adItem != null) {
            AdLoggerFactory.create()
                .apply { type = AdLogType.ERROR }
                .forItem(getAdItemHandler())
                .log("icon not found")
        }
    }

    private fun fillRootUIConfig() {
        contentRootView?.setPadding(0, 0, 0, 0)
        param.view.setPadding(dpToPx(0),
            dpToPx(0),
            dpToPx(0),
            dpToPx(0))
    }

    private fun fillImageViewUIConfig() {
        val rightMargin = dpToPx(0)
        val layoutParams = iconView?.layoutParams
        if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.rightMargin = rightMargin
        }
    }

    private fun fillTextViewUIConfig() {
        // A present config limits the content to one line, with an ellipsis at the end.
        val lines = (if (this.config != null) 1 else 0)
        if (lines > 0 && contentTextView != null) {
            contentTextView?.maxLines = lines
        }
        contentTextView?.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Converts using the screen density and truncates toward zero. For example, 3 dp at density
     * 1.5 is 4.5, which becomes 4 px.
     */
    fun dpToPx(dp: Int): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            param.view.context.resources.displayMetrics)
        return px.toInt()
    }

    private fun fillTextViewStyle(textView: TextView?) {
        var fontColor = Color.BLACK
        val style = param.adItem?.content?.style
        try {
            val color = style?.color
            // Falls back to black when the style's color cannot be used. Any exception from
            // parsing is swallowed, leaving the text color unchanged.
            fontColor = AdColorUtils.parseColor(color, fontColor)
            if (style != null) {
                textView?.setTextColor(fontColor)
            }
        } catch (throwable: Throwable) {
        }
        try {
            // Runs only when the style carries a color string.
            style?.color?.let {
                textView?.setTextColor(AdColorUtils.parseColor(it, fontColor))
            }
        } catch (throwable: Throwable) {
        }
        // The content text uses the style's font size unchanged.
        fillTextSize(textView, 0)
    }

    private fun fillTextSize(textView: TextView?, plusFontSize: Int) {
        val fontSize = param.adItem?.content?.style?.fontSize
        // A missing or non-positive style size leaves the view's size alone. A computed size of
        // zero or less becomes 10. For example, style 14 with -4 gives 10, and style 3 with -4
        // gives -1, which is then set to 10.
        if (fontSize != null && fontSize > 0) {
            var size = fontSize.toFloat() + plusFontSize
            if (size <= 0) {
                size = 10f
            }
            // The TextView textSize property is in sp units.
            textView?.textSize = size
        }
    }

    private fun fillRootViewStyle() {
        val style = param.adItem?.content?.style
        var backgroundColor = Color.WHITE
        if (style != null) {
            try {
                // Falls back to white when the style's background color cannot be used.
                backgroundColor = AdColorUtils.parseColor(style.backgroundColor, backgroundColor)
                param.view.setBackgroundColor(backgroundColor)
            } catch (throwable: Throwable) {
            }
        }
        try {
            // Runs even when there is no style, passing parseColor a null value with the current
            // background fallback.
            param.view.setBackgroundColor(AdColorUtils.parseColor(style?.backgroundColor, backgroundColor))
        } catch (throwable: Throwable) {
        }
    }

    private fun updateByConfig() {
        // The cast expects the content text's params to be LinearLayout params. Any other params
        // type throws ClassCastException.
        val params = (contentTextView?.layoutParams as LinearLayout.LayoutParams?)
            ?: LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val rightMargin = dpToPx(0)
        params.rightMargin = rightMargin
        contentTextView?.layoutParams = params
    }

    override fun release() {
        super.release()
        // Frees the icon view's resources after the base class release.
        iconView?.release()
    }

    override fun init() {
        config = (param.uiConfigProvider.getUIConfig(UIConfig::class.java)
            ?: UIConfig())
        contentRootView = param.view.findViewById(R.id.contentRootLayout)
        contentContainerView = param.view.findViewById(R.id.container)
        contentTextView = param.view.findViewById(R.id.contentView)
        labelTextView = param.view.findViewById(R.id.labelView)
        iconView = param.view.findViewById(R.id.iconView)
        fillTextViewUIConfig()
        fillTextViewStyle(contentTextView)
        fillContent()
        // The label is sized four units below the style's font size, so a style size of 14 gives a
        // label size of 10.
        fillTextSize(labelTextView, -4)
        fillLabel()
        fillImageViewUIConfig()
        fillImageViewContent()
        fillRootUIConfig()
        fillRootViewStyle()
        param.view.gravity = Gravity.CENTER_VERTICAL
        // Runs after the config is loaded, because the close icon and its visibility both read
        // config.
        bindCloseEvent()
        updateByConfig()
    }
}
