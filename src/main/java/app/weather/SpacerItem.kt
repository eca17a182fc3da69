package app.weather

import dralalio.launcher.core.LauncherContext

/** An empty row of [height] pixels that keeps the first rows of a list clear of the top. */
class SpacerItem(launcher: LauncherContext, private val height: Int) : ListItem(launcher, 1, SPACER_ID) {

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        // Without layout params there is nothing to size.
        val params = holder.itemView.layoutParams ?: return
        // Params are set again only on a change, which avoids a needless layout request.
        if (params.height != height) {
            params.height = height
            holder.itemView.layoutParams = params
        }
    }

    override fun isSameContent(other: ListItem): Boolean = other is SpacerItem && other.height == height

    private companion object {
        /**
         * A fixed id shared by every spacer; isSameContent compares the heights.
         */
        const val SPACER_ID = 1L shl 39
    }
}
