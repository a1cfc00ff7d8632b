/*
 * An ImageView that loads a url through the shared loader, with no placeholder and no failure
 * callback.
 */
package cn.callalin.android.sdk.advert.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import imageholder.ImageLoaderHolder

/**
 * 加载网络图片的 ImageView。
 */
class AdImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    fun setImageByUrl(url: String?) {
        ImageLoaderHolder.instance.loadImage(url, this, null, null)
    }

    fun release() {
        // Clearing the drawable drops the shown image.
        setImageDrawable(null)
    }
}
