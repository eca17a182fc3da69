package app.weather

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows an item's shortcuts and actions (the long-press popup). The members that its callers use come with them. */
class ShortcutHelper(private val app: LauncherContext) {

    /** The popup that is open, null while none is. */
    var dialogModel: ActionsDialogModel? = null

    private var lastLaunch: Launch? = null

    /** An item opened from a popup: its app's package, and when. */
    class Launch(val packageName: String, val time: Long)

    /** Shows the popup of [item] (an app that can't be opened, a folder of shortcuts: its [tiles]) from [view]. */
    fun showShapeMenu(item: AppUsageRecord, view: View, tiles: List<ListItem> = emptyList()) {
        val bounds = view.screenRect
        app.dialogManager.show(ActionsDialogModel(app, item, Point(bounds.centerX(), bounds.top), emptyList(), tiles))
    }

    /** The popup [model] is shown again (a dialog opened from it was cancelled). */
    fun setSummary(model: ActionsDialogModel) = app.dialogManager.show(model)

    /** Closes the open popup. */
    fun hideShortcuts() {
        dialogModel?.let { app.dialogManager.hide(it, false) }
        dialogModel = null
    }

    /** What was last opened from a popup, null if nothing was. */
    fun lastUsage(): Launch? = lastLaunch

    /** The row [row] of the popup of [item] opened [entry]: counted as an open action. */
    fun bindAction(launcher: LauncherContext, item: AppUsageRecord, row: ListItem, entry: Any) {
        lastLaunch = Launch(item.config.packageName, System.currentTimeMillis())
        item.onLaunched(launcher, row)
    }

    /** The shortcuts of the open popup are asked for again (an app changes its shortcuts as it is used). */
    fun refresh() {
        val model = dialogModel ?: return
        app.launch { model.actionsAdapter.setRows(popupRows(model.item)) }
    }

    /** The rows of [item]'s popup: its shortcuts, then an app's options. */
    suspend fun popupRows(item: AppUsageRecord): List<ListItem> =
        withContext(Dispatchers.IO) { app.shortcutManager.popupItemsFor(item) }.map { AppItem(app, 9, it) } +
            AppOptionItem.rowsFor(app, item)

    /** The row at [position] of the open popup was swiped away. */
    fun refreshShortcut(position: Int) {
        dialogModel?.actionsAdapter?.removeAt(position)
    }

    /** The popup shows the items' shortcuts: only while the launcher may host them. */
    fun isEnabled(): Boolean = app.shortcutHost.canHostShortcuts()
}
