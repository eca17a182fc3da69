/*
 * When run as a suspending function, refreshes every icon through IconRefresher, passing false as
 * its third argument.
 */
package dralalio.launcher.icon

import dralalio.launcher.core.IconSettings
import kotlinx.coroutines.CoroutineScope
import dralalio.launcher.icon.IconRefresher

internal class RefreshIconShapeCoroutine(
        private val settings: IconSettings
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        IconRefresher(settings, IconRefresher.Target.ALL_ICONS, false).refresh()
    }
}
