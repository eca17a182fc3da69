package app.weather

import dralalio.launcher.core.LauncherApplication2

/** The screen the navigator stands on before the home screen is first shown: an empty home list. */
class DefaultScreen(launcher: LauncherApplication2) : Screen(launcher, ScreenConfig.HOME, emptyArray(), null)
