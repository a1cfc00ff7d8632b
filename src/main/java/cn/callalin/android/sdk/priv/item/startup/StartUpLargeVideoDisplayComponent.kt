package cn.callalin.android.sdk.priv.item.startup

import android.widget.ImageView
import com.google.android.exoplayer2.ui.PlayerView
import component.AdComponentParam

/**
 * 开屏大视频组件：its view, the player and the cover image shown until the video plays.
 */
internal class StartUpLargeVideoDisplayComponent(val param: AdComponentParam) {
    var playerView: PlayerView? = null
    var coverImage: ImageView? = null
}
