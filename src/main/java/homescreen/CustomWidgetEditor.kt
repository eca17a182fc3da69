package homescreen

import android.view.View
import app.weather.WidgetConfigDialog
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.WidgetItem

/** Opens the options of the home screen's widget, from the "Edit the widget" setting ([view] is its row). */
object CustomWidgetEditor {
    /**
     * The same dialog as a long press on the home widget tile.
     */
    fun open(core: LauncherContext, view: View, widget: WidgetItem) {
        core.dialogManager.show(WidgetConfigDialog(widget, widget))
    }
}
