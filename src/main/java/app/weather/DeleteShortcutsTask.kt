package app.weather

import common.Logger
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Deletes the stored apps and shortcuts of these packages, their places in the lists and their custom icons. */
class DeleteShortcutsTask(launcher: LauncherContext, packages: List<TimedKey>) {
    init {
        launcher.launch {
            withContext(Dispatchers.IO) {
                val database = launcher.database
                val changes = ItemChangeTracker(launcher)
                // Each package has its own try, so one failure does not stop the rest, and the
                // changes already collected still go out.
                for (key in packages) {
                    try {
                        // Ids are collected before the rows go, so the panel entries and icons can
                        // still be found by them.
                        val apps = database.appDao().findByPackage(key.packageName, key.userSerial).map { it.id }
                        val shortcuts = database.shortcutDao().getShortcutsForPackage(key.packageName, key.userSerial).map { it.id }
                        database.appDao().deleteByIds(apps)
                        database.shortcutDao().deleteShortcutsByIds(shortcuts)
                        // The second argument is the item type: 0 for apps, 2 for shortcuts, as in
                        // the records below.
                        database.panelDao().removeItems(apps, 0)
                        database.panelDao().removeItems(shortcuts, 2)
                        val records = apps.map { IconRecord(it, 0) } + shortcuts.map { IconRecord(it, 2) }
                        records.forEach { database.iconDao().delete(it.id, it.type) }
                        changes.removeItems(records)
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }
                }
                // The tracker is returned from the IO block and dispatches its changes after it.
                changes
            }.dispatchChanges()
        }
    }
}
