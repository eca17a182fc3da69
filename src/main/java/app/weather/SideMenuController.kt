package app.weather

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

/** The side menu of the home activity: the launcher and the activity it belongs to. */
class SideMenuController(private val launcher: LauncherContext, private val activity: HomeActivity)
