/*
 * Pins or unpins one shortcut item as a suspending function of a coroutine scope, running the
 * manager call on the IO dispatcher.
 */
package dralalio.launcher.shortcut

import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShortcutPinnedStateCoroutine(
        private val manager: ShortcutManager,
        private val item: ShortcutItem,
        private val pinned: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Type 0 items with the flag on only record changes; any other case gets a tracker back
        // from the manager, and its changes are dispatched after IO returns to the caller's
        // context.
        if (item.type == 0 && FeatureFlags.enabled) {
            withContext(Dispatchers.IO) {
                if (pinned) manager.addShortcutChanges(item) else manager.removeShortcutChanges(item)
            }
        } else {
            val tracker = withContext(Dispatchers.IO) {
                if (pinned) manager.addShortcut(item) else manager.removeShortcut(item)
            }
            tracker.dispatchChanges()
        }
    }
}
