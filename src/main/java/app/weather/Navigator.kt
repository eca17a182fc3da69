package app.weather

import dralalio.launcher.core.LauncherApplication2

/**
 * Moves the user between the launcher's screens and out of it (apps, widgets, settings). The members that its callers
 * use come with the parts that call them.
 */
class Navigator(private val app: LauncherApplication2)
