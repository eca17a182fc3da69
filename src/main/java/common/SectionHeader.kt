package common

import app.weather.HomeTileAdapter
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection

/** The row that opens a section of the list: its letter or its name. Its id is the section's key. */
class SectionHeader(launcher: LauncherContext, override val section: ScrollbarSection) :
    ListItem(launcher, 8, section.key) {

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        (holder as HomeTileAdapter.HeaderTileViewHolder).headerTextView.text = section.label
    }

    /**
     * Same content only when the section itself is equal, not just the key that serves as id.
     */
    override fun isSameContent(other: ListItem): Boolean = other is SectionHeader && other.section == section
}
