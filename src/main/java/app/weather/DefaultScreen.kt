package app.weather

import dralalio.launcher.core.LauncherContext

/** The screen the navigator stands on before the home screen is first shown: an empty home list. */
class DefaultScreen(launcher: LauncherContext) : Screen(launcher, ScreenConfig.HOME, emptyArray(), null)
