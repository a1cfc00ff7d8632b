/*
 * Adapts a StartUpLargeVideoDisplayComponent to the VideoViewSource interface, so video code can
 * reach the component's context, player view and cover image. The mute view and mute layout are
 * looked up by id in the component's root view on every access, and are null when the layout lacks
 * them.
 */
package cn.callalin.android.sdk.priv.item.startup

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.callalin.android.advert.core.R

import com.google.android.exoplayer2.ui.PlayerView

import videoview.VideoViewSource

internal class StartUpVideoViewSource(private val component: StartUpLargeVideoDisplayComponent) : VideoViewSource {
    override val context: Context
        get() = component.param.view.context

    override val playerView: PlayerView?
        get() = component.playerView

    override val coverImage: ImageView?
        get() = component.coverImage

    override val muteView: View?
        get() = component.param.view.findViewById(R.id.join_ad__common_id_video_mute_view)

    override val muteLayout: View?
        get() = component.param.view.findViewById(R.id.join_ad__common_id_video_mute_layout)
}
