/*
 * Pairs an ad with its view, held weakly so the param does not keep the view alive.
 */
package params

import android.view.View
import cn.callalin.android.sdk.advert.bean.Ad
import java.lang.ref.WeakReference

class AdDisplayParam(val ad: Ad, val view: WeakReference<View>)
