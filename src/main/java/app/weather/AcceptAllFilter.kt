/*
 * Predicate on LauncherCore that returns true for every instance.
 */
package app.weather

import dralalio.launcher.core.LauncherCore

internal object AcceptAllFilter : (LauncherCore) -> Boolean {
    override fun invoke(core: LauncherCore): Boolean {
        return true
    }
}
