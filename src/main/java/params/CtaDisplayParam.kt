package params

import android.view.View
import cn.callalin.android.sdk.advert.bean.Ad

/**
 * The CTA's host view and its ad.
 */
class CtaDisplayParam(val view: View, val ad: Ad)
