/*
 * Launcher-core predicate that passes only while the changelog feature flag is enabled.
 */
package app.weather

import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.FeatureFlags

internal object ChangelogFilter : (LauncherCore) -> Boolean {
    override fun invoke(core: LauncherCore): Boolean {
        return FeatureFlags.changelogEnabled
    }
}
