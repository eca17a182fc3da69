/*
 * Brings the stored app and shortcut records for a list of package and user-serial keys in line
 * with the activities the ShortcutHost reports now. Building the object starts the work. The
 * background pass deletes stored apps whose activity has gone, along with their panel entries and
 * icons. It then inserts or updates a record for each current activity and for the shortcuts tied
 * to that activity. Every addition, change and removal is collected in one ItemChangeTracker,
 * whose dispatchChanges runs only after the IO work returns.
 */
package app.weather

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.ShortcutEntityFactory
import dralalio.launcher.util.FeatureFlags
import common.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InsertToDbTask(
    private val launcher: LauncherContext,
    private val activityProvider: ShortcutHost,
    private val packages: List<TimedKey>
) {
    private val database = launcher.database

    init {
        // dispatchChanges is called on the tracker returned from withContext, so it runs after the
        // IO block finishes and outside Dispatchers.IO.
        launcher.launch {
            withContext(Dispatchers.IO) {
                doInBackground()
            }.dispatchChanges()
        }
    }

    /**
     * Only shortcuts whose activity equals this record's exact component are kept. Rows are
     * matched by package, shortcut id and user serial. A matched row that has an item on the home
     * grid gets a change whose flag is true only when the label differs.
     */
    private fun addShortcuts(changes: ItemChangeTracker, appInfo: AppSnapshot) {
        if (FeatureFlags.skipShortcuts) {
            return
        }
        val component = ComponentName(appInfo.packageName, appInfo.className)
        val shortcuts = activityProvider.getShortcuts(
            appInfo.packageName,
            launcher.userHelper.getUserForSerial(appInfo.user)
        ).filter { it.getActivity() == component }
        val dao = database.shortcutDao()
        if (shortcuts.isEmpty()) {
            return
        }
        val converter = ShortcutEntityFactory(launcher)
        shortcuts.forEach { info ->
            try {
                val entity = converter.createEntity(info, false)
                val stored = dao.getShortcut(entity.packageName, info.getId(), entity.userSerial)
                if (stored == null) {
                    dao.insertShortcut(entity)
                } else {
                    converter.replaceEntity(stored, entity)
                    dao.updateShortcut(entity)
                    launcher.homeGrid.getShortcutItem(stored.id, false)?.let {
                        changes.addChange(
                            ItemChangeTracker.ShortcutChange(it, entity),
                            entity.label != stored.label
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    private suspend fun doInBackground(): ItemChangeTracker {
        val dao = database.appDao()
        val changes = ItemChangeTracker(launcher)
        val toDelete = ArrayList<Int>()
        val activities = ArrayList<LauncherActivityInfo>()
        packages.forEach { key ->
            val user = launcher.userHelper.getUserForSerial(key.userSerial)
            // A serial that maps to no user yields an empty list, so every stored app for that
            // package and serial is queued for deletion.
            val activityList =
                if (user == null) listOf() else activityProvider.getActivitiesForUser(
                    key.packageName,
                    user
                )
            activities.addAll(activityList)
            val validKeys = activityList.map(::ShortcutTarget)
            dao.findByPackage(key.packageName, key.userSerial).forEach { item ->
                // Stored apps whose activity is no longer present get deleted
                if (!validKeys.contains(ShortcutTarget(launcher, item))) {
                    toDelete.add(item.id)
                }
            }
        }
        if (toDelete.isNotEmpty()) {
            val iconRecords = toDelete.map { IconRecord(it, 0) }
            // The three deletions use separate try blocks, so one failure does not stop the
            // others, and the tracker still records the removals.
            try {
                dao.deleteByIds(toDelete)
            } catch (e: Exception) {
                Logger.logException(e)
            }
            try {
                database.panelDao().removeItems(toDelete, 0)
            } catch (e: Exception) {
                Logger.logException(e)
            }
            try {
                iconRecords.forEach { database.iconDao().delete(it.id, it.type) }
            } catch (e: Exception) {
                Logger.logException(e)
            }
            changes.removeItems(iconRecords)
        }
        val loader = AppInfoLoader(launcher)
        activities.forEach { activityInfo ->
            try {
                val component = ActivityComponent(launcher.userHelper, activityInfo)
                // Stored can be null here; the loader builds the record either way.
                val stored = dao.find(
                    component.packageName, component.className, component.userSerial
                )
                val record = loader.getItem(activityInfo, stored, false)
                if (stored != null) {
                    dao.update(record)
                    val appItem = launcher.homeGrid.getAppItem(record.id, false)
                    // A stored app with no grid item is reported as newly added rather than
                    // changed.
                    if (appItem != null) {
                        // Any of the 0x300 flags on the stored app forces a change notification
                        val flagged = (stored.flags and 0x300) != 0
                        val changed = record.label != stored.label || flagged
                        changes.addChange(ItemChangeTracker.AppChange(appItem, record), changed)
                    } else {
                        changes.addItem(AppShortcut(launcher, record))
                    }
                } else {
                    dao.insert(record)
                    // The id is read back after the insert so the new grid item and the shortcut
                    // pass use the real id. If it is missing, the throw is caught below and this
                    // activity's shortcuts are skipped.
                    val newId = dao.findId(record.packageName, record.className, record.user)
                        ?: throw RuntimeException("id was not updated")
                    record.id = newId
                    changes.addItem(AppShortcut(launcher, record))
                }
                addShortcuts(changes, record)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        return changes
    }
}
