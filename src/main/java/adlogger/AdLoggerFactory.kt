package adlogger

import android.util.Log
import cn.callalin.android.sdk.advert.ad.AdHandler
import cn.callalin.android.sdk.priv.logger.AdLogType

/**
 * 广告日志。Each logger writes one line to Android's log under [TAG], as an error for
 * [AdLogType.ERROR] and as information otherwise.
 */
object AdLoggerFactory {
    const val TAG = "AdLogger"

    fun create(): AdLogger = AdLogger()
}

class AdLogger {
    var type: AdLogType? = null
    private var prefix = ""

    /** Prefixes the line with the type of the handler's item. */
    fun forItem(handler: AdHandler?): AdLogger = apply { prefix = "[${handler?.adItem?.type}] " }

    fun log(message: String) {
        Log.println(if (type == AdLogType.ERROR) Log.ERROR else Log.INFO, AdLoggerFactory.TAG, prefix + message)
    }
}
