package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.widget.WidgetItem as WidgetInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The row of a launcher item ([record]: an app, shortcut, widget...) in the list: its icon and label; a tap opens it.
 * Its id is the item's key, so that the same item keeps its tile when the list is rebuilt.
 */
open class AppItem(
    launcher: LauncherContext,
    viewType: Int,
    val record: AppUsageRecord,
    id: Long = record.iconRecord.key.toLong(),
    override val section: ScrollbarSection = record.section,
) : ListItem(launcher, viewType, id) {

    val label: CharSequence get() = record.label

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) = bindTile(holder)

    open fun bindTile(tile: HomeTileAdapter.TileViewHolder) {
        if (tile !is ActionEntry) return
        tile.recordItem = record
        tile.titleView.text = record.label
        tile.titleView.visibility = if (isLabelHidden) View.INVISIBLE else View.VISIBLE
        if (tile.tryBindIcon(record.loadedIcon)) return
        tile.loadJob = scope.launch {
            val icon = withContext(Dispatchers.IO) { record.getIconDrawable() }
            if (tile.recordItem === record) tile.setIcon(icon)
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        if (view.id == R.id.button_touch_bounds) {
            onTouchBoundsClick(holder, view)
        } else {
            record.onClick(launcher, view, this, null)
        }
    }

    /** A long press opens the item's popup ([showPopup]). */
    override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View?): Boolean {
        view ?: return false
        showPopup(view)
        return true
    }

    /** Opens the item's popup at [view]: its notifications, and its shortcuts as rows. */
    protected fun showPopup(view: View) {
        scope.launch { launcher.shortcutHelper.showShapeMenu(record, view, launcher.shortcutHelper.popupRows(record)) }
    }

    /** The row's place among the popup's rows of its kind. */
    open fun getTagIndex(): Int = 0

    /** The widget that the row shows, null for a row of another item. */
    open fun getWidgetInfo(): WidgetInfo? = null

    /** Binds the row's widget to [holder] (a row of a widget). */
    open fun bindWidget(holder: HomeTileAdapter.TileViewHolder) {}

    /** The tile's secondary button was tapped. */
    open fun onTouchBoundsClick(tile: HomeTileAdapter.TileViewHolder, view: View) {
        record.onClick(launcher, view, this, null)
    }

    override fun isSameContent(other: ListItem): Boolean =
        other is AppItem && other.record === record && other.label == label && other.section == section
}
