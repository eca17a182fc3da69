package app.weather

import android.graphics.Point
import dralalio.launcher.core.LauncherContext

/** Shows the popup of an item (its shortcuts and actions) from a point of the screen. */
object DialogLauncher {
    fun show(launcher: LauncherContext, anchor: Point, item: AppUsageRecord) {
        // The popup is anchored at [anchor], with both extra lists left empty.
        launcher.dialogManager.show(ActionsDialogModel(launcher, item, anchor, emptyList(), emptyList()))
    }
}
