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
    private var running = false
    private val shortcutManager = launcher.database.shortcutDao()
    private val shortcutUpdater = ItemChangeTracker(launcher)
    private val entityFactory = ShortcutEntityFactory(launcher)

    init {
        if (autoUpdate) {
            launcher.launch {
                doInBackground()
            }
        }
    }

    private fun updateShortcut(oldInfo: ShortcutInfo2, newInfo: ShortcutInfo2) {
        try {
            val oldShortcutEntity = shortcutManager.getShortcut(
                oldInfo.getPackageName(), oldInfo.getId(), oldInfo.getUserSerial()
            ) ?: throw RuntimeException("oldShortcutEntity is null")

            val newShortcutEntity = entityFactory.createEntity(newInfo, false, null)

            entityFactory.replaceEntity(oldShortcutEntity, newShortcutEntity)

            shortcutManager.updateShortcut(newShortcutEntity)

            when {
                newInfo.isDynamic() -> {
                    if (oldInfo.isDynamic()) {
                        launcher.homeGrid.getShortcutItem(newShortcutEntity.id, false)?.let {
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

    private fun syncShortcuts(
        newShortcuts: List<ShortcutInfo2>,
        oldShortcuts: MutableList<ShortcutInfo2>
    ) {
        newShortcuts.forEach { newShortcut ->
            var index = -1

            oldShortcuts.forEachIndexed { oldIndex, oldShortcut ->
                val areSame = newShortcut.getId() == oldShortcut.getId()
                if (areSame) {
                    if (newShortcut.getLastUpdated() != oldShortcut.getLastUpdated()
                        || newShortcut.isDynamic() != oldShortcut.isDynamic() || forceUpdate
                    ) {
                        updateShortcut(newShortcut, oldShortcut)
                    }

                    index = oldIndex
                }
            }

            if (index >= 0) {
                oldShortcuts.removeAt(index)
            } else {
                removeShortcut(newShortcut)
            }
        }

        if (oldShortcuts.isNotEmpty()) {
            oldShortcuts.forEach {
                deleteShortcut(it)
            }
        }
    }

    private fun deleteShortcut(shortcutInfo2: ShortcutInfo2) {
        try {
            val shortcutEntity = entityFactory.createEntity(shortcutInfo2, false)

            shortcutManager.insertShortcut(shortcutEntity)

            if (shortcutInfo2.isDynamic()) {
                val id = shortcutManager.findId(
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

    private fun removeShortcut(shortcutInfo2: ShortcutInfo2) {
        try {
            val shutdown = shortcutInfo2.getId()
            val pkg = shortcutInfo2.getPackageName()
            val userSerial = shortcutInfo2.getUserSerial()

            val id = shortcutManager.findId(pkg, shutdown, userSerial)
            if (id != null) {
                shortcutManager.removeShortcutById(id)
                launcher.database.panelDao().removeItems(listOf(id), 2)
                launcher.database.iconDao().delete(id, 2)

                if (shortcutInfo2.isDynamic()) {
                    val iconRecord = IconRecord(id, 2)
                    shortcutUpdater.removeItem(iconRecord)
                }
            }
        } catch (e: Exception) {
            ActionFallback.logException(e)
        }
    }

    suspend fun doInBackground() {
        check(!running)
        running = true

        // Status text of this run; it is built but not used further
        val statusMessage = "updatingShortcuts of packages: $packages"

        withContext(Dispatchers.IO) {
            packages.forEach {
                val time = it.userSerial

                val handle = launcher.userHelper.getUserForSerial(time)

                val oldShortcuts = try {
                    shortcutManager.getGroupsForPackage(it.name, time)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@forEach
                }

                val newShortcuts = if (handle != null) {
                    ArrayList(helper.getShortcuts(it.name, handle))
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
