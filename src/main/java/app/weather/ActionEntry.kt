package app.weather

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/** The default tile: an icon and a title; the icon may be loaded later by [loadJob]. */
open class ActionEntry(
    core: LauncherContext,
    listener: TileListener,
    view: View,
    bindListeners: Boolean = true,
    private val swipeable: Boolean = true,
) : HomeTileAdapter.TileViewHolder(core, listener, view, bindListeners) {
    /**
     * Both views are looked up once, on first use.
     */
    val titleView: TextView by lazy { itemView.findViewById(R.id.title) }
    val iconView: ImageView by lazy { itemView.findViewById(R.id.icon) }

    /** The item this tile shows. */
    var recordItem: AppUsageRecord? = null

    /** Loads the icon of the item shown; replaced (and cancelled) when the tile is bound again. */
    var loadJob: Job? = null
        set(value) {
            // The previous load is cancelled, so a slow icon of an earlier item cannot land on the
            // rebound tile.
            field?.cancel()
            field = value
        }

    override fun isSwipeable(): Boolean = swipeable

    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
    }

    /** Shows [icon] if it is at hand and tells whether it was; else the caller loads it. */
    fun tryBindIcon(icon: Drawable?): Boolean {
        // Cancels any load still running for what the tile showed before.
        loadJob = null
        // A null icon clears the old one while the new one loads.
        setIcon(icon)
        return icon != null
    }
}
