package app.weather

import common.ErrorReporter
import dralalio.launcher.core.LauncherCore

/** A list of items saved in the Feed table as the list [feedId] of the profile [feedType]. */
abstract class BaseFeed(
    protected val feedHost: FeedHost,
    protected val core: LauncherCore,
    val feedId: Int,
    val feedType: Int,
) : Feed {
    /** The items read from the database, once the launcher's items are known. */
    abstract fun setInitialItems(items: List<AppUsageRecord>)

    abstract fun hasCurrentItem(): Boolean

    /** [removedItems] are no longer installed: the list drops them. */
    abstract fun onItemsRemoved(removedItems: List<AppUsageRecord>, animate: Boolean)

    /**
     * [changedItems] are still installed but changed (label, icon); the list takes their new
     * state.
     */
    abstract fun onItemsChanged(changedItems: List<AppUsageRecord>)

    /**
     * Errors are handed to the error reporter instead of being thrown to the caller.
     */
    protected fun logError(e: Exception) = ErrorReporter.report(e)
}
