package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherSnapshot
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher's items by their key: the stored apps and shortcuts, loaded from the database, and the items others
 * add (widgets). [ItemChangeTracker] applies the changes of the app and shortcut tasks to it (from any thread) and
 * then has it tell its [GridListener]s.
 */
class HomeGrid(private val launcher: LauncherContext, snapshot: LauncherSnapshot) {
    /**
     * Every access to the map and to sorted is synchronized on items.
     */
    private val items = LinkedHashMap<IconRecord, AppUsageRecord>()
    private val listeners = ArrayList<GridListener>()
    /**
     * A cache of getItems. Every change to items sets it back to null.
     */
    private var sorted: List<AppUsageRecord>? = null

    init {
        load(snapshot.items.asList(), snapshot.shortcuts)
    }

    private fun load(apps: List<AppSnapshot>, shortcuts: List<Shortcut>) = synchronized(items) {
        // Only stored apps and shortcuts are replaced, so items added by others, such as widgets,
        // stay.
        items.values.removeAll { it is AppShortcut || it is ShortcutItem }
        // Apps are keyed as type 0 and shortcuts as type 2.
        apps.forEach { items[IconRecord(it.id, 0)] = AppShortcut(launcher, it) }
        shortcuts.forEach { items[IconRecord(it.id, 2)] = ShortcutItem(launcher, it) }
        sorted = null
    }

    fun addItem(item: AppUsageRecord) = synchronized(items) {
        items[item.iconRecord] = item
        sorted = null
    }

    /** The item of [record]; null if there is none, unless [required]. */
    fun findItem(record: IconRecord, required: Boolean): AppUsageRecord? = synchronized(items) {
        // With required, a missing record throws IllegalStateException instead of giving null.
        items[record] ?: if (required) throw IllegalStateException("No item $record") else null
    }

    /**
     * With required false, missing records are left out of the result.
     */
    fun resolveItems(records: List<IconRecord>, required: Boolean): List<AppUsageRecord> =
        records.mapNotNull { findItem(it, required) }

    /**
     * The cast throws ClassCastException if the item under type 0 is not an AppShortcut.
     */
    fun getAppItem(id: Int, required: Boolean): AppShortcut? = findItem(IconRecord(id, 0), required) as AppShortcut?

    fun getShortcutItem(id: Int, required: Boolean): ShortcutItem? = findItem(IconRecord(id, 2), required) as ShortcutItem?

    fun removeItem(record: IconRecord) = synchronized(items) {
        items.remove(record)
        sorted = null
    }

    /**
     * Each record is removed under its own lock, so other threads may see the removal half done.
     */
    fun removeItems(records: List<IconRecord>) = records.forEach(::removeItem)

    /** Drops the sorted list, after the labels of items changed. */
    fun invalidateCache() = synchronized(items) {
        sorted = null
    }

    /** Every item, in the order of its label. */
    fun getItems(): List<AppUsageRecord> = synchronized(items) {
        // The same sorted list is returned until the next change.
        sorted ?: items.values.sortedBy { it.sortKey }.also { sorted = it }
    }

    /** The apps shown in the app list: installed (not flagged as removed), available and not hidden by the user. */
    fun getVisibleApps(): List<AppUsageRecord> = getItems().filter { it is AppShortcut && it.isAvailable && it.isEnabled && !it.hidden }

    fun addListener(listener: GridListener) {
        // A listener already added is not added twice.
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: GridListener) {
        listeners.remove(listener)
    }

    fun onItemsChanged(added: List<AppUsageRecord>, updated: List<AppUsageRecord>, removed: List<AppUsageRecord>) {
        // Callers pass (added, updated, removed) and listeners get (added, removed, changed), so
        // updated goes last. The copy lets a listener remove itself while it is told.
        listeners.toList().forEach { it.onItemsChanged(added, removed, updated) }
    }

    /** Loads the apps and shortcuts again from the database, as new items. */
    fun reload(app: LauncherContext) {
        app.launch {
            val database = app.database
            // The rows are loaded on the IO dispatcher.
            val (apps, shortcuts) = withContext(Dispatchers.IO) {
                database.appDao().loadAll().asList() to database.shortcutDao().loadAll()
            }
            // The old items are read before the load, so the listeners get them as removed and the
            // reloaded ones as added.
            val removed = getItems().filter { it is AppShortcut || it is ShortcutItem }
            load(apps, shortcuts)
            onItemsChanged(getItems().filter { it is AppShortcut || it is ShortcutItem }, emptyList(), removed)
        }
    }

    /** Binds the items to their stored rows again (labels, flags, icons). */
    fun rebind(app: LauncherContext) {
        app.launch {
            val database = app.database
            withContext(Dispatchers.IO) {
                val changes = ItemChangeTracker(app)
                // Rows without an item are skipped. No new item is made here.
                for (row in database.appDao().loadAll()) {
                    val item = getAppItem(row.id, false) ?: continue
                    changes.addChange(ItemChangeTracker.AppChange(item, row), true)
                }
                for (row in database.shortcutDao().loadAll()) {
                    val item = getShortcutItem(row.id, false) ?: continue
                    changes.addChange(ItemChangeTracker.ShortcutChange(item, row), true)
                }
                changes
            }.dispatchChanges()
        }
    }
}
