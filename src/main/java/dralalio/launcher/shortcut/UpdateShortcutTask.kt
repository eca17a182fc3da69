/*
 * Brings the stored system shortcuts of each package and user pair into line with the list the
 * shortcut host now reports, by updating, inserting or deleting database rows and queuing
 * home-grid changes for dynamic shortcuts. doInBackground loads the old list for each package,
 * fetches the new one and hands both to syncShortcuts, which matches them by id and routes each
 * one to updateShortcut, addShortcut or removeShortcut. All three write through shortcutDao and
 * record UI changes in one shared ItemChangeTracker, which is dispatched once after every package
 * is done. Unless autoUpdate is false, the constructor starts the run itself through launcher.
 */
package dralalio.launcher.shortcut

import app.weather.ActionFallback
import common.ErrorReporter
import app.weather.IconRecord
import app.weather.ItemChangeTracker
import app.weather.ShortcutHost
import app.weather.TimedKey

import dralalio.launcher.core.LauncherContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateShortcutTask(
    private val launcher: LauncherContext,
    private val helper: ShortcutHost,
    private val packages: List<TimedKey>,
    private val forceUpdate: Boolean,
    autoUpdate: Boolean = true
) {
    /**
     * Guards doInBackground: check throws if a run already started, and the flag is never reset,
     * so an instance can run only once.
     */
    private var running = false
    private val shortcutDao = launcher.database.shortcutDao()
    private val shortcutUpdater = ItemChangeTracker(launcher)
    private val entityFactory = ShortcutEntityFactory(launcher)

    init {
        if (autoUpdate) {
            launcher.launch {
                doInBackground()
            }
        }
    }

    /**
     * Loads the stored entity, builds and saves the replacement, then chooses the tracker change
     * from the dynamic flags: dynamic to dynamic updates the grid item if it exists, static to
     * dynamic adds an item, dynamic to static removes the icon record, and static to static
     * changes only the database. Failures are logged and not rethrown.
     */
    private fun updateShortcut(oldInfo: AppShortcutInfo, newInfo: AppShortcutInfo) {
        try {
            val oldShortcutEntity = shortcutDao.getShortcut(
                oldInfo.getPackageName(), oldInfo.getId(), oldInfo.getUserSerial()
            ) ?: throw RuntimeException("oldShortcutEntity is null")

            val newShortcutEntity = entityFactory.createEntity(newInfo, false, null)

            entityFactory.replaceEntity(oldShortcutEntity, newShortcutEntity)

            shortcutDao.updateShortcut(newShortcutEntity)

            when {
                newInfo.isDynamic() -> {
                    if (oldInfo.isDynamic()) {
                        launcher.homeGrid.getShortcutItem(newShortcutEntity.id, false)?.let {
                            // Passed to the tracker so it knows whether the label changed along
                            // with the entity.
                            val labelChanged = newShortcutEntity.label != oldShortcutEntity.label
                            val shortcutChange = ItemChangeTracker.ShortcutChange(it, newShortcutEntity)
                            shortcutUpdater.addChange(shortcutChange, labelChanged)
                        }
                    } else {
                        val shortcutItem = ShortcutItem(launcher, newShortcutEntity)
                        shortcutUpdater.addItem(shortcutItem)
                    }
                }
                oldInfo.isDynamic() -> {
                    val iconRecord = IconRecord(newShortcutEntity.id, 2)
                    shortcutUpdater.removeItem(iconRecord)
                }
            }
        } catch (e: Exception) {
            ActionFallback.logException(e)
        }
    }

    /**
     * Mutates newShortcuts. For example, with old [a, b] and new [a', c], a is updated if
     * lastUpdated or the dynamic flag differ (or always when forceUpdate is set) and a' is dropped
     * from the new list, b is removed, and the leftover c is added.
     */
    private fun syncShortcuts(
        oldShortcuts: List<AppShortcutInfo>,
        newShortcuts: MutableList<AppShortcutInfo>
    ) {
        oldShortcuts.forEach { oldShortcut ->
            var index = -1

            newShortcuts.forEachIndexed { newIndex, newShortcut ->
                val areSame = oldShortcut.getId() == newShortcut.getId()
                if (areSame) {
                    if (oldShortcut.getLastUpdated() != newShortcut.getLastUpdated()
                        || oldShortcut.isDynamic() != newShortcut.isDynamic() || forceUpdate
                    ) {
                        updateShortcut(oldShortcut, newShortcut)
                    }

                    // With duplicate ids in the new list, each match is compared but only the last
                    // one is removed.
                    index = newIndex
                }
            }

            if (index >= 0) {
                newShortcuts.removeAt(index)
            } else {
                removeShortcut(oldShortcut)
            }
        }

        if (newShortcuts.isNotEmpty()) {
            newShortcuts.forEach {
                addShortcut(it)
            }
        }
    }

    /**
     * Static shortcuts are only stored; dynamic ones also become grid items.
     */
    private fun addShortcut(shortcutInfo: AppShortcutInfo) {
        try {
            val shortcutEntity = entityFactory.createEntity(shortcutInfo, false)

            shortcutDao.insertShortcut(shortcutEntity)

            if (shortcutInfo.isDynamic()) {
                // Reads back the row id by package, shortcut id and user serial so the grid item
                // gets the id that was stored.
                val id = shortcutDao.findId(
                    shortcutEntity.packageName, shortcutEntity.shortcutId, shortcutEntity.userSerial
                ) ?: throw IllegalStateException("id is null")

                shortcutEntity.id = id

                val shortcutItem = ShortcutItem(launcher, shortcutEntity)
                shortcutUpdater.addItem(shortcutItem)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    private fun removeShortcut(shortcutInfo: AppShortcutInfo) {
        try {
            val shortcutId = shortcutInfo.getId()
            val pkg = shortcutInfo.getPackageName()
            val userSerial = shortcutInfo.getUserSerial()

            // If there is no stored row, nothing is deleted and no change is queued.
            val id = shortcutDao.findId(pkg, shortcutId, userSerial)
            if (id != null) {
                shortcutDao.removeShortcutById(id)
                launcher.database.panelDao().removeItems(listOf(id), 2)
                launcher.database.iconDao().delete(id, 2)

                if (shortcutInfo.isDynamic()) {
                    val iconRecord = IconRecord(id, 2)
                    shortcutUpdater.removeItem(iconRecord)
                }
            }
        } catch (e: Exception) {
            ActionFallback.logException(e)
        }
    }

    /**
     * If the user serial has no handle, the new list is empty, so every stored shortcut of that
     * package is removed. The dispatch runs after withContext returns, back on the caller's
     * context.
     */
    suspend fun doInBackground() {
        check(!running)
        running = true

        withContext(Dispatchers.IO) {
            packages.forEach {
                val userSerial = it.userSerial

                val handle = launcher.userHelper.getUserForSerial(userSerial)

                val oldShortcuts = try {
                    shortcutDao.getSystemShortcutsForPackage(it.packageName, userSerial)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    // A failed read skips only this package; the rest are still synced.
                    return@forEach
                }

                val newShortcuts = if (handle != null) {
                    ArrayList(helper.getShortcuts(it.packageName, handle))
                } else {
                    ArrayList(0)
                }
                syncShortcuts(oldShortcuts, newShortcuts)
            }
        }

        // Finally dispatch the collected item changes
        shortcutUpdater.dispatchChanges()
    }
}
