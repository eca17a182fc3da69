package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import app.weather.IconRecord
import app.weather.ItemChangeTracker
import common.ErrorReporter
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renders the icons of the stored apps anew with the current icon pack, shape and custom icons, and saves them in the
 * App table: every app's for [Target.ALL_ICONS], every app's but the launcher's own for
 * [Target.APP_ICONS_WITHOUT_LAUNCHER_ICON]. Starts at once unless [start] is false; then [refresh] starts the work.
 */
class IconRefresher(private val core: LauncherCore, private val target: Target, start: Boolean = true) {

    enum class Target { ALL_ICONS, APP_ICONS_WITHOUT_LAUNCHER_ICON }

    init {
        // With start false nothing runs until refresh is called, for example with [only].
        if (start) refresh()
    }

    /**
     * Refreshes the icons ([only] these items' if given) in the graph's scope; the job ends when all are saved and
     * the items show them.
     */
    fun refresh(only: Collection<IconRecord>? = null): Job = core.launch { update(only).dispatchChanges() }

    private suspend fun update(only: Collection<IconRecord>?) = withContext(Dispatchers.IO) {
        val context = core.appContext
        val grid = LauncherApplication.from(context).homeGrid
        val changes = ItemChangeTracker(grid)
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        val manager = core.iconManager
        val generator = manager.iconGenerator
        val pack = manager.getIconPackLazy()
        val dao = core.database.appDao()
        for (app in dao.loadAll()) {
            // Records are matched against [only] in this form: the app's id and 0.
            val record = IconRecord(app.id, 0)
            if (only != null && record !in only) continue
            // Compares the app's package with this launcher's own package.
            if (target == Target.APP_ICONS_WITHOUT_LAUNCHER_ICON && app.packageName == context.packageName) continue
            try {
                // An app whose user, activity, icon or encoded bitmap cannot be had keeps its
                // stored icon and is skipped.
                val user = core.userHelper.getUserForSerial(app.user) ?: continue
                val intent = Intent().setComponent(ComponentName(app.packageName, app.className))
                val info = launcherApps.resolveActivity(intent, user) ?: continue
                val source = manager.loadCustomIconSource(core, record)
                val icon = generator.loadActivityIcon(info, app, pack, source, true, manager.reshapeNonAdaptiveIcons)
                    ?: continue
                app.icon = AdaptiveIconManager.bitmapToBytes(icon.bitmap) ?: continue
                app.color = icon.color
                dao.update(app)
                // Only apps that have an item on the home grid produce a change to dispatch.
                grid.getAppItem(app.id, false)?.let { changes.addChange(ItemChangeTracker.AppChange(it, app), false) }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        // Returned to refresh, which dispatches the changes after leaving the IO dispatcher, in
        // the scope's own context.
        changes
    }
}
