package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetItem

/**
 * Moves the user between the launcher's screens and out of it (apps, widgets, settings). The members that its callers
 * use come with the parts that call them.
 */
class Navigator(private val app: LauncherContext) : GridListener {
    private val listeners = ArrayList<GridListener>()

    fun registerListener(listener: GridListener) {
        // Registering the same listener twice has no effect.
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterListener(listener: GridListener) {
        listeners.remove(listener)
    }

    /** Hands the items that were installed, changed or removed ([HomeGrid]) to the screens and lists. */
    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
        // The listeners are iterated over a copy, so one can unregister from inside its callback.
        listeners.toList().forEach { it.onItemsChanged(added, removed, changed) }
    }

    /** The list [category] changed from [before] to [after]; one item added or removed is told as such. */
    fun onCategoryUpdated(
        category: Int,
        added: List<AppUsageRecord>,
        removed: List<AppUsageRecord>,
        before: Collection<AppUsageRecord>,
        after: Collection<AppUsageRecord>,
    ) {
        listeners.filterIsInstance<Feed.FeedListener>().forEach {
            when {
                // Exactly one item added with none removed, or the reverse, gets the single-item
                // call. Reorders and larger changes get the full update.
                added.size == 1 && removed.isEmpty() -> it.onCategoryItemAdded(category, added[0])
                removed.size == 1 && added.isEmpty() -> it.onCategoryItemRemoved(category, removed[0])
                else -> it.onCategoryUpdated(category, added, removed, before, after)
            }
        }
    }

    /** A tile is dragged from [from] to [to]: the screen shown moves its row when it lets it. */
    fun onTileMoved(from: Int, to: Int): Boolean = app.screens.moveItemIfAllowed(from, to)

    /** A tile is picked up: the list stays on its screen until it is dropped ([onTileDropped]). */
    fun onTileSelected(item: ListItem): Boolean {
        // A row that cannot move is refused, and nothing is locked.
        if (!app.screens.isMovable(item)) return false
        // Screen changes stay locked until onTileDropped unlocks them.
        app.screens.setTransitionLocked(true)
        return true
    }

    fun onTileDropped() {
        app.screens.setTransitionLocked(false)
    }

    /** Takes the placed widget [widget] off the launcher (asked from its remove dialog). */
    fun removeWidget(widget: WidgetItem) = app.widgetHost.removeWidget(widget)
}
