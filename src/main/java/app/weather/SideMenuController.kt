package app.weather

import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.ui.HomeActivity

/** The side menu of the home activity: the launcher and the activity it belongs to. */
class SideMenuController(private val launcher: LauncherApplication2, private val activity: HomeActivity)
