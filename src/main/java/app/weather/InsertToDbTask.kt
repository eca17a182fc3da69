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
    private val packageUsers: List<TimedKey>
) {
    private val database = launcher.database

    init {
        launcher.launch {
            withContext(Dispatchers.IO) {
                doInBackground()
            }.dispatchChanges()
        }
    }

    private fun addShortcuts(changes: ItemChangeTracker, appInfo: AppSnapshot) {
        if (FeatureFlags.skipShortcuts) {
            return
        }
        val component = ComponentName(appInfo.packageName, appInfo.className)
        val shortcutQuery = activityProvider.getShortcuts(
            appInfo.packageName,
            launcher.userHelper.getUserForSerial(appInfo.user)
        ).filter { it.getActivity() == component }
        val dao = database.shortcutDao()
        if (shortcutQuery.isEmpty()) {
            return
        }
        val converter = ShortcutEntityFactory(launcher)
        shortcutQuery.forEach { info ->
            try {
                val short = converter.createEntity(info, false)
                val curr = dao.getShortcut(short.packageName, info.getId(), short.userSerial)
                if (curr == null) {
                    dao.insertShortcut(short)
                } else {
                    converter.replaceEntity(curr, short)
                    dao.updateShortcut(short)
                    launcher.homeGrid.getShortcutItem(curr.id, false)?.let {
                        changes.addChange(
                            ItemChangeTracker.ShortcutChange(it, short),
                            short.label != curr.label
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
        val validPackages = ArrayList<LauncherActivityInfo>()
        packageUsers.forEach { pair ->
            val packageUser = launcher.userHelper.getUserForSerial(pair.userSerial)
            val activityList =
                if (packageUser == null) listOf() else activityProvider.getActivitiesForUser(
                    pair.packageName,
                    packageUser
                )
            validPackages.addAll(activityList)
            val validKeys = activityList.map(::ShortcutTarget)
            dao.findByPackage(pair.packageName, pair.userSerial).forEach { item ->
                // Stored apps whose activity is no longer present get deleted
                if (!validKeys.contains(ShortcutTarget(launcher, item))) {
                    toDelete.add(item.id)
                }
            }
        }
        if (toDelete.isNotEmpty()) {
            val iconRecords = toDelete.map { IconRecord(it, 0) }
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
        val dbApps = AppInfoLoader(launcher)
        validPackages.forEach { activityInfo ->
            try {
                val userInfo = ActivityComponent(launcher.userHelper, activityInfo)
                val pinnedApps = dao.find(
                    userInfo.packageName, userInfo.className, userInfo.userSerial
                )
                val record = dbApps.getItem(activityInfo, pinnedApps, false)
                if (pinnedApps != null) {
                    dao.update(record)
                    val appItem = launcher.homeGrid.getAppItem(record.id, false)
                    if (appItem != null) {
                        // Any of the 0x300 flags on the stored app forces a change notification
                        val flagged = (pinnedApps.flags and 0x300) != 0
                        val changed = record.label != pinnedApps.label || flagged
                        changes.addChange(ItemChangeTracker.AppChange(appItem, record), changed)
                    } else {
                        changes.addItem(AppShortcut(launcher, record))
                    }
                } else {
                    dao.insert(record)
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
