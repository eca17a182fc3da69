package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection

/** Who keeps a selection of items: the screen that lists them to pick. */
interface ItemSelection {
    fun isItemSelected(item: AppUsageRecord): Boolean

    fun setItemSelected(item: AppUsageRecord, selected: Boolean)
}

/**
 * The row of an item to pick: a check box, or a radio button when one item only is picked ([single]). [id] tells
 * apart the rows of an item listed twice (among the suggestions and under its letter).
 */
class CheckableHsi(
    launcher: LauncherContext,
    record: AppUsageRecord,
    section: ScrollbarSection,
    single: Boolean,
    id: Long = record.iconRecord.key.toLong(),
) : AppItem(launcher, if (single) 11 else 10, record, id, section) {

    /**
     * Read on each use: the selection belongs to whichever screen is current, null if it keeps
     * none.
     */
    private val selection: ItemSelection? get() = launcher.screens.currentScreen() as? ItemSelection

    override fun bindTile(tile: HomeTileAdapter.TileViewHolder) {
        super.bindTile(tile)
        // A recycled tile gets its check state set again on every bind.
        if (tile is HomeTileAdapter.BaseCheckableTile) onSelectionChanged(tile)
    }

    fun onSelectionChanged(tile: HomeTileAdapter.BaseCheckableTile) {
        tile.compoundButton.isChecked = selection?.isItemSelected(record) == true
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        // With no selecting screen current, a click does nothing.
        val selection = selection ?: return
        // A click flips the item's state; the screen keeps it.
        selection.setItemSelected(record, !selection.isItemSelected(record))
    }

    override fun isSelectable(): Boolean = true
}
