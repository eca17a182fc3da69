/*
 * Launcher-core predicate that accepts every core, whatever its state.
 */
package app.weather

import dralalio.launcher.core.LauncherCore

internal object AlwaysTrueFilter : (LauncherCore) -> Boolean {
    override fun invoke(core: LauncherCore): Boolean = true
}
