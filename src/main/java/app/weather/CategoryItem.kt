package app.weather

import dralalio.launcher.core.LauncherContext

/** A row that names the list under it ([textRes]). */
class CategoryItem(launcher: LauncherContext, private val textRes: Int) : ListItem(launcher, 14, (1L shl 39) + 3) {

    /**
     * The cast assumes view type 14 always gets a header holder.
     */
    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        (holder as HomeTileAdapter.HeaderTileViewHolder).headerTextView.setText(textRes)
    }

    override fun isSameContent(other: ListItem): Boolean = other is CategoryItem && other.textRes == textRes
}
