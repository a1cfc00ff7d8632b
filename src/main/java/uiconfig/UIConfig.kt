package uiconfig

import cn.callalin.android.advert.core.R

/**
 * 组件 UI 配置。
 */
class UIConfig {
    val closeImageId: Int = R.drawable.join_ad__close
}
