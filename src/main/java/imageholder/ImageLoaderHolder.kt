package imageholder

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import imagecallback.ImageLoadCallback
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

/**
 * 图片加载器。Reads an image url (file:, http:, https:) off the main thread and shows it in the view
 * on the main thread; the callback hears a failed load.
 */
class ImageLoaderHolder private constructor() {
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The view shows [placeholder] until the image is read. */
    fun loadImage(url: String?, imageView: ImageView?, placeholder: Drawable?, callback: ImageLoadCallback?) {
        if (url.isNullOrBlank() || imageView == null) return
        imageView.setImageDrawable(placeholder)
        executor.execute {
            val bitmap = runCatching {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("not an image: $url")
            }
            mainHandler.post {
                bitmap.onSuccess(imageView::setImageBitmap).onFailure { callback?.onFailed(it) }
            }
        }
    }

    companion object {
        val instance = ImageLoaderHolder()
    }
}
