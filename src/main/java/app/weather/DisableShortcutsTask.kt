package app.weather

import common.Logger
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The apps of these packages are no longer installed: their rows are flagged 0x100 (shown unavailable). After three
 * days CheckAppsChangedTask hides them ([HideShortcutsTask]).
 */
class DisableShortcutsTask(launcher: LauncherContext, packages: List<TimedKey>) {
    init {
        // Sets 0x100 and clears nothing. HideShortcutsTask later sets 0x200 and clears 0x100.
        flagApps(launcher, packages, 0x100, 0)
    }
}

/** Sets the flags [set] and clears [clear] on the stored apps of [packages], and updates their items. */
internal fun flagApps(launcher: LauncherContext, packages: List<TimedKey>, set: Int, clear: Int) {
    launcher.launch {
        // The database work runs on the IO dispatcher. The tracker built here is returned and
        // dispatched back in the launcher's scope.
        withContext(Dispatchers.IO) {
            val dao = launcher.database.appDao()
            val changes = ItemChangeTracker(launcher)
            for (key in packages) {
                // A failing package is logged and skipped, so the other packages are still
                // flagged.
                try {
                    // The flags are written before the rows are read back, so each change carries
                    // the new flags.
                    dao.setFlags(key.packageName, key.userSerial, set, clear, System.currentTimeMillis())
                    for (row in dao.findByPackage(key.packageName, key.userSerial)) {
                        // Rows with no loaded item are skipped.
                        val item = launcher.homeGrid.getAppItem(row.id, false) ?: continue
                        changes.addChange(ItemChangeTracker.AppChange(item, row), true)
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
            changes
        }.dispatchChanges()
    }
}
