package app.weather

import dralalio.launcher.core.LauncherCore

internal object AlwaysTrueFilter : (LauncherCore) -> Boolean {
    override fun invoke(p1: LauncherCore): Boolean {
        return true
    }
}
