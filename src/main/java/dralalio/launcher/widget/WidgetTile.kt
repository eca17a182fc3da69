package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import app.weather.HomeTileAdapter
import app.weather.TileListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** The tile that hosts the view of a placed widget ([WidgetItem]) in its [container]; tile types 18 and 20. */
class WidgetTile(core: LauncherContext, listener: TileListener, view: View) :
    HomeTileAdapter.TileViewHolder(core, listener, view) {
    val container: ViewGroup = view.findViewById(R.id.widget_container)
    private var widget: WidgetItem? = null
    private var widgetView: BaseWidgetView? = null

    fun bindWidget(widget: WidgetItem) {
        val shown = widgetView
        // Rebuilds only for a different item or when there is no view. The same item keeps its
        // view.
        if (this.widget !== widget || shown == null) {
            container.removeAllViews()
            this.widget = widget
            widgetView = core.widgetHost.createWidgetView(widget, this)?.also {
                (it.parent as? ViewGroup)?.removeView(it)
                container.addView(it)
            }
        }
        val view = widgetView ?: return
        // Skipped if the tile holds another item by then. The last argument tells whether the view
        // is new.
        if (view !is WidgetContainerView) {
            // sized once the tile is laid out, from its width
            itemView.post { if (this.widget === widget) widget.updateWidgetSize(itemView, view, shown !== view) }
        }
    }
}
