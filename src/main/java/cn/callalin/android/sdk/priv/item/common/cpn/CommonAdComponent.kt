package cn.callalin.android.sdk.priv.item.common.cpn

import android.view.ViewGroup
import cn.callalin.android.sdk.advert.ad.AdHandler
import component.AdComponentParam

/**
 * 广告组件基类。A component fills [AdComponentParam.view] from the ad in [init].
 */
abstract class CommonAdComponent(val param: AdComponentParam) {
    fun getAdItemHandler(): AdHandler? = param.handler

    abstract fun init()

    /** Takes the component's view out of its parent. */
    open fun release() {
        (param.view.parent as? ViewGroup)?.removeView(param.view)
    }
}
