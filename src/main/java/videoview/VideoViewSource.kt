package videoview

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The views a video ad plays in.
 */
interface VideoViewSource {
    val context: Context
    val playerView: PlayerView?
    val coverImage: ImageView?
    val muteView: View?
    val muteLayout: View?
}
