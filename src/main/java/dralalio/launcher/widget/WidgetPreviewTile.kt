package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.weather.HomeTileAdapter
import app.weather.TileListener
import app.weather.inflateLayout
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/** The tile of one app in the widget list ([WidgetPreviewItem], tile type 17): its name, icon and a widget preview. */
class WidgetPreviewTile(core: LauncherContext, listener: TileListener, group: ViewGroup) :
    HomeTileAdapter.TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_widget_preview)) {
    /** Holds the preview; its height is set before the preview is loaded. */
    val placeholder: View = itemView.findViewById(R.id.widget_preview_placeholder)
    private val previewView: ImageView = itemView.findViewById(R.id.widget_preview_image)
    private val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)
    private val titleView: TextView = itemView.findViewById(R.id.header_text_view)
    private val subtitleView: TextView = itemView.findViewById(R.id.content_text_view)
    /**
     * Cancelled when the tile is bound again, so a slow earlier load cannot show in a reused tile.
     */
    private var loadingJob: Job? = null

    /** [job] loads what the tile shows; the one of an earlier bind is cancelled. */
    fun setLoadingJob(job: Job) {
        loadingJob?.cancel()
        loadingJob = job
    }

    /**
     * Clears whatever a recycled tile showed before, until the new load ends.
     */
    fun showLoading() {
        titleView.text = null
        subtitleView.text = null
        iconView.setImageDrawable(null)
        previewView.setImageDrawable(null)
    }

    /**
     * The drawables may be null, which leaves that image view empty.
     */
    fun showPreview(title: CharSequence, subtitle: CharSequence, icon: Drawable?, preview: Drawable?) {
        titleView.text = title
        subtitleView.text = subtitle
        iconView.setImageDrawable(icon)
        previewView.setImageDrawable(preview)
    }
}
