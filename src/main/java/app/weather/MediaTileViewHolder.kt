package app.weather

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/** The media player tile: artwork, title and artist, and the previous, play / pause and next buttons. */
class MediaTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) :
    HomeTileAdapter.TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_media)) {

    val titleView: TextView = itemView.findViewById(R.id.title)
    val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    private val artworkView: ImageView = itemView.findViewById(R.id.artwork)

    /** The play / pause button. */
    val iconView: ImageView = itemView.findViewById(R.id.action_play)

    /** Shown on the button while the media plays: it pauses. */
    val playingDrawable: Drawable = ContextCompat.getDrawable(core.appContext, android.R.drawable.ic_media_pause)!!

    /** Shown on the button while the media is paused: it plays. */
    val pausedDrawable: Drawable = ContextCompat.getDrawable(core.appContext, android.R.drawable.ic_media_play)!!

    private var job: Job? = null

    init {
        // The three buttons share the tile's listener; the artwork and the text take no clicks.
        listener.bindClickListener(this, itemView.findViewById(R.id.action_skip_prev))
        listener.bindClickListener(this, iconView)
        listener.bindClickListener(this, itemView.findViewById(R.id.action_skip_next))
    }

    fun setImage(image: Drawable) {
        // This stops a fade started by updateImage so that it cannot leave the new artwork
        // part-transparent.
        artworkView.animate().cancel()
        artworkView.alpha = 1f
        artworkView.setImageDrawable(image)
    }

    /** Shows the artwork that was loaded after the tile was bound, fading it in. */
    fun updateImage(image: Drawable) {
        artworkView.setImageDrawable(image)
        // Starting at alpha 0 makes the fade begin from invisible.
        artworkView.alpha = 0f
        artworkView.fadeIn()
    }

    /** [loadJob] loads the artwork of what the tile shows now; an earlier one is cancelled. */
    fun attachJob(loadJob: Job) {
        // A load started for what the tile showed before must not finish into this tile.
        job?.cancel()
        job = loadJob
    }
}
