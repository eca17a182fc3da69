package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutItem
import dralalio.launcher.widget.Widget
import dralalio.launcher.widget.WidgetItem

class ItemChangeTracker (private val host: HomeGrid) {

    private val added: ArrayList<AppUsageRecord> = ArrayList()
    private val removed: ArrayList<AppUsageRecord> = ArrayList()
    private val updated: ArrayList<AppUsageRecord> = ArrayList()
    private val changes: ArrayList<Change> = ArrayList()
    private var changed: Boolean = false

    constructor(context: LauncherContext) : this(context.homeGrid)

    fun addItem(item: AppUsageRecord) {
        item.prepare()
        host.addItem(item)
        added.add(item)
        changed = true
    }

    fun removeItem(appUsageRecord: IconRecord) {
        val removedItem = host.findItem(appUsageRecord, false)
        if (removedItem != null) removed.add(removedItem)
        host.removeItem(appUsageRecord)
        changed = true
    }

    fun removeItems(appUsageRecords: List<IconRecord>) {
        val removedItems = host.resolveItems(appUsageRecords, false)
        removed.addAll(removedItems)
        host.removeItems(appUsageRecords)
        changed = true
    }

    fun addChange(change: Change, isNeedSave: Boolean) {
        this.changes.add(change)
        updated.add(change.getItem())
        if (!changed && isNeedSave) changed = true
    }

    fun dispatchChanges() {
        var message = "Item info changed. Added: " + added
        message += " Updated: " + updated
        message += " Removed: " + removed
        if (added.isEmpty() && updated.isEmpty() && removed.isEmpty()) return
        for (change in changes) {
            change.apply()
        }
        if (changed) host.invalidateCache()
        host.onItemsChanged(added, updated, removed)
    }

    abstract class Change {
        abstract fun getItem(): AppUsageRecord
        abstract fun apply()
    }

    class AppChange(private val app: AppShortcut, private val info: AppSnapshot) : Change() {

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
