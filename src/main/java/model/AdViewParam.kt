package model

import android.view.View
import cn.callalin.android.sdk.advert.bean.Ad

/**
 * The startup ad's root view and its ad.
 */
class AdViewParam(val rootView: View, val advert: Ad)
