package app.weather

import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.widget.WidgetItem

/**
 * Moves the user between the launcher's screens and out of it (apps, widgets, settings). The members that its callers
 * use come with the parts that call them.
 */
class Navigator(private val app: LauncherApplication2) {
    /** Takes the placed widget [widget] off the launcher (asked from its remove dialog). */
    fun removeWidget(widget: WidgetItem) = app.widgetHost.removeWidget(widget)
}
