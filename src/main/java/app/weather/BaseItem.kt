package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home-screen tile of an item: a favourite, a most used app, a suggestion. [placement] is where it stands on the
 * home screen and [index] its rank there; the same item can stand in two places, each tile has its own id.
 */
open class BaseItem(
    launcher: LauncherContext,
    viewType: Int,
    val placement: Placement,
    val index: Int,
    record: AppUsageRecord,
) : AppItem(launcher, viewType, record, idFor(placement, record), ScrollbarSection.noneSection), HsiActionListener {

    override val type: Placement get() = placement

    override val order: Int get() = index

    fun getItem(): AppUsageRecord = record

    /** With swipe actions on, a tile whose item has a swipe action saved ([SwipeEditRequest]) can be swiped (bit 2). */
    override var flags: Int
        get() = if (launcher.settings().swipe().isEnabled() && launcher.prefs.contains(SwipeAction.key(record))) super.flags or 2 else super.flags
        set(value) { super.flags = value }

    /** A swipe opens the item's swipe action; the tile comes back to its place. */
    override fun onMoved(position: Int, direction: Int) {
        // The swiped tile is redrawn at once, so it springs back while the action loads.
        launcher.screens.notifyRangeChanged(position, 1)
        scope.launch {
            // The saved action is read off the main thread; with none saved the swipe does nothing
            // more.
            val action = withContext(Dispatchers.IO) { launcher.shortcutManager.loadSwipeAction(record, false) } ?: return@launch
            // Only the entry whose key matches the picked one runs; if none matches, nothing
            // happens.
            action.list().firstOrNull { it.iconRecord.key == action.picked }?.onClick(launcher, null, this@BaseItem, null)
        }
    }

    /**
     * The same item at another rank, or with its label shown differently, counts as new content.
     */
    override fun isSameContent(other: ListItem): Boolean =
        super.isSameContent(other) && other is BaseItem && other.index == index && other.isLabelHidden == isLabelHidden

    private companion object {
        /**
         * 16 plus the placement's ordinal goes in the high 32 bits and the key in the low ones, so
         * one item in two placements gets two ids; e.g. ordinal 1, key 5 gives (17 shl 32) or 5.
         */
        fun idFor(placement: Placement, record: AppUsageRecord): Long =
            ((16L + placement.ordinal) shl 32) or record.iconRecord.key.toLong()
    }
}

/** The name the home screen also uses for [BaseItem]. */
typealias AppInfoHsi = BaseItem
