package app.weather

import dralalio.launcher.core.LauncherApplication2

/** Shows an item's shortcuts and actions (the long-press popup). The members that its callers use come with them. */
class ShortcutHelper(private val app: LauncherApplication2)
