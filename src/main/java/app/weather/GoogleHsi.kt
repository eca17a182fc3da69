package app.weather

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.GoogleAssistantLauncher

/** The search button of the home screen (GOOGLE_BUTTON): [icon] is the FAB action's icon or Google's. */
class GoogleHsi(launcher: LauncherContext, private val icon: Drawable) : ListItem(launcher, 22, SEARCH_ID), HsiActionListener {

    override val type: Placement get() = Placement.NONE

    /** The icon as the home screen's FAB shows it. */
    val fabIcon = TintedDrawable(icon)

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        (holder as SearchTile).iconView.setImageDrawable(icon)
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        GoogleAssistantLauncher.openSearch(context)
    }

    /**
     * The icon is compared by identity: a new Drawable counts as new content even if it looks the
     * same.
     */
    override fun isSameContent(other: ListItem): Boolean = other is GoogleHsi && other.icon === icon

    private companion object {
        /**
         * 2^39 + 1 = 549755813889, larger than any Int.
         */
        const val SEARCH_ID = (1L shl 39) + 1
    }
}

/** The tile of [GoogleHsi]: a search bar with the icon at its start. */
class SearchTile(core: LauncherContext, listener: TileListener, group: ViewGroup, bindListeners: Boolean) :
    HomeTileAdapter.TileViewHolder(core, listener, group.inflateLayout(R.layout.home_tile_search), bindListeners) {
    val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)

    init {
        // When the base is told not to bind listeners, a click listener is still bound on the
        // whole row here.
        if (!bindListeners) listener.bindClickListener(this, itemView)
    }
}
