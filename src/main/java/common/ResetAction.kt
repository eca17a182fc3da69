package common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import app.weather.AppInfoLoader
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SystemStateTracker
import dralalio.launcher.icon.IconRefresher
import app.weather.SearchKeyNormalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the stored data of every item again from what the system says now: [Target.ALL_ICONS] the icons (the icon
 * refresh of the icon settings), [Target.ALL_LABELS] the labels and search keys after the locale or the letter
 * grouping changed, [Target.APP_FLAGS] the flags of the apps. The items are bound to the new rows afterwards.
 */
class ResetAction(app: LauncherContext, target: Target) {

    enum class Target { ALL_ICONS, ALL_LABELS, APP_FLAGS }

    /**
     * The work starts as the action is built; there is nothing further to call.
     */
    init {
        // Icons go through IconRefresher, not through the app rows below.
        if (target == Target.ALL_ICONS) {
            IconRefresher(app, IconRefresher.Target.ALL_ICONS, false).refresh()
        } else {
            // Rows are rewritten off the main thread; the grid is rebound only after every row is
            // done.
            app.launch {
                withContext(Dispatchers.IO) { resetApps(app, target) }
                app.homeGrid.rebind(app)
            }
        }
    }

    private fun resetApps(app: LauncherContext, target: Target) {
        val database = app.database
        if (target == Target.ALL_LABELS) SystemStateTracker.recordUpdateTime(app)
        val loader = AppInfoLoader(app)
        val launcherApps = app.appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        for (row in database.appDao().loadAll()) {
            try {
                // A row whose user profile is gone, or whose activity no longer resolves, is left
                // unchanged.
                val user = app.userHelper.getUserForSerial(row.user) ?: continue
                val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(ComponentName(row.packageName, row.className))
                val info = launcherApps.resolveActivity(intent, user) ?: continue
                database.appDao().update(loader.getItem(info, row, true))
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        if (target == Target.ALL_LABELS) {
            val normalizer = SearchKeyNormalizer(app)
            for (shortcut in database.shortcutDao().loadAll()) {
                database.shortcutDao().updateSectionKey(shortcut.id, normalizer.toSearchKey(shortcut.label))
            }
            // Saved only once the shortcuts' search keys have been rebuilt as well.
            SystemStateTracker(app).saveState()
        }
    }
}
