/*
 * Presents a widget as a tile in the home list. Its span doubles as the content version used for
 * diffing. A long click opens a configuration dialog and may close an actions dialog that was open
 * before. Binding needs a WidgetTile holder.
 */
package app.weather

import android.view.View
import app.weather.HomeTileAdapter.TileViewHolder
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetItem as WidgetInfo
import dralalio.launcher.widget.WidgetTile
import java.lang.ref.WeakReference

class WidgetItem(
    app: LauncherContext,
    private val componentInfo: AppUsageRecord,
    private val widgetInfo: WidgetInfo,
    private val span: Int,
) : AppItem(app, 20, widgetInfo), ComponentProvider {

    override val source = ItemType.WIDGET

    override fun getTagIndex(): Int {
        return 0
    }

    /**
     * Reporting span here makes isSameContent treat a span change as changed content.
     */
    override val version: Int
        get() = span

    override fun getWidgetInfo(): WidgetInfo {
        return widgetInfo
    }

    override fun onLongClick(holder: TileViewHolder, view: View?): Boolean {
        val dialogManager = launcher.dialogManager
        // The earlier dialog is captured before the new one is shown; it is held weakly, so get()
        // may later return null.
        val dialog = WeakReference(
            dialogManager.getCurrentDialog() as? ActionsDialogModel
        )
        val newDialog = WidgetConfigDialog(componentInfo, widgetInfo)

        DialogOps.showDialog(
            launcher, holder.itemView, newDialog
        ) { _, handled: Boolean ->
            // Close the actions dialog that was open before, if it still exists
            if (!handled) {
                val dlg = dialog.get()
                if (dlg != null) {
                    dialogManager.hide(dlg, false)
                }
            }
        }
        // The long click is always reported as consumed.
        return true
    }

    /**
     * Any ComponentProvider with the same source and version matches, so two widget items with
     * span 2 count as equal content even for different widgets.
     */
    override fun isSameContent(other: ListItem): Boolean {
        if (this === other) return true
        if (other !is ComponentProvider) return false
        return other.source === source && other.version == version
    }

    override fun isSameItem(other: ListItem): Boolean {
        return this === other
    }

    override fun bindTile(tile: TileViewHolder) = bindWidget(tile)

    /**
     * The holder must be a WidgetTile; any other holder makes the cast throw ClassCastException.
     */
    override fun bindWidget(holder: TileViewHolder) {
        (holder as WidgetTile).bindWidget(getWidgetInfo())
    }
}
