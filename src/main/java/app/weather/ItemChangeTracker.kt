/*
 * Batches edits to a home grid and reports them in one call. Adds and removals change the grid at
 * once and are only logged here. Change objects given to addChange wait until dispatchChanges
 * applies them in queue order. After that, the cache is invalidated if flagged and the grid
 * receives the added, updated and removed lists.
 */
package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutItem
import dralalio.launcher.widget.Widget
import dralalio.launcher.widget.WidgetItem

class ItemChangeTracker (private val grid: HomeGrid) {

    private val added: ArrayList<AppUsageRecord> = ArrayList()
    private val removed: ArrayList<AppUsageRecord> = ArrayList()
    private val updated: ArrayList<AppUsageRecord> = ArrayList()
    private val changes: ArrayList<Change> = ArrayList()
    /**
     * Set by every add or remove, and by addChange only when invalidateCache is true; nothing here
     * resets it.
     */
    private var changed: Boolean = false

    constructor(context: LauncherContext) : this(context.homeGrid)

    fun addItem(item: AppUsageRecord) {
        item.prepare()
        grid.addItem(item)
        added.add(item)
        changed = true
    }

    fun removeItem(record: IconRecord) {
        // Looked up before removal so the item can still be found; a miss records nothing, but the
        // removal still runs.
        val removedItem = grid.findItem(record, false)
        if (removedItem != null) removed.add(removedItem)
        grid.removeItem(record)
        changed = true
    }

    fun removeItems(records: List<IconRecord>) {
        val removedItems = grid.resolveItems(records, false)
        removed.addAll(removedItems)
        grid.removeItems(records)
        changed = true
    }

    fun addChange(change: Change, invalidateCache: Boolean) {
        this.changes.add(change)
        updated.add(change.getItem())
        if (!changed && invalidateCache) changed = true
    }

    fun dispatchChanges() {
        // Each addChange also fills updated, so this returns only when nothing at all was
        // recorded.
        if (added.isEmpty() && updated.isEmpty() && removed.isEmpty()) return
        // Changes are applied before invalidation and notification, so listeners see the newly
        // bound info.
        for (change in changes) {
            change.apply()
        }
        if (changed) grid.invalidateCache()
        grid.onItemsChanged(added, updated, removed)
    }

    /**
     * Pairs a grid item with new data: getItem goes into the updated list at once, and apply binds
     * the data during dispatchChanges.
     */
    abstract class Change {
        abstract fun getItem(): AppUsageRecord
        abstract fun apply()
    }

    class AppChange(private val app: AppShortcut, private val info: AppSnapshot) : Change() {

        /**
         * A mismatched id throws IllegalArgumentException at construction, so such a pair never
         * reaches addChange.
         */
        init {
            if (app.iconRecord.id != info.id) {
                throw IllegalArgumentException("id doesn't match: " + app.iconRecord.id + " vs " + info.id)
            }
        }

        override fun getItem(): AppUsageRecord {
            return app
        }

        override fun apply() {
            app.bindInfo(info)
        }
    }

    class ShortcutChange(private val shortcut: ShortcutItem, private val info: Shortcut) : Change() {
        init {
            if (shortcut.iconRecord.id != info.id) {
                throw IllegalArgumentException("id doesn't match: " + shortcut.iconRecord.id + " vs " + info.id)
            }
        }

        override fun getItem(): AppUsageRecord {
            return shortcut
        }

        override fun apply() {
            shortcut.loadFrom(info)
        }
    }

    class WidgetChange(private val widget: WidgetItem, private val info: Widget) : Change() {
        init {
            if (widget.iconRecord.id != info.id) {
                throw IllegalArgumentException("id doesn't match: " + widget.iconRecord.id + " vs " + info.id)
            }
        }

        override fun getItem(): AppUsageRecord {
            return widget
        }

        override fun apply() {
            widget.updateInfo(info)
        }
    }

}
