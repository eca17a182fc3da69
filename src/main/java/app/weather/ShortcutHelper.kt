package app.weather

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.LauncherApplication2

/** Shows an item's shortcuts and actions (the long-press popup). The members that its callers use come with them. */
class ShortcutHelper(private val app: LauncherApplication2) {

    /** Shows the popup of [item] (an app that can't be opened, a folder of shortcuts) from [view]. */
    fun showShapeMenu(item: AppUsageRecord, view: View) {
        val bounds = view.screenRect
        app.dialogManager.show(ActionsDialogModel(app, item, Point(bounds.centerX(), bounds.top), emptyList(), emptyList()))
    }

    /** The popup shows the items' shortcuts: only while the launcher may host them. */
    fun isEnabled(): Boolean = app.shortcutHost.canHostShortcuts()
}
