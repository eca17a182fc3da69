/*
 * Suspend function object that ignores its scope, recalculates the widget's height in cells, then
 * saves the widget's flags.
 */
package dralalio.launcher.settings

import dralalio.launcher.widget.WidgetItem
import kotlinx.coroutines.CoroutineScope

internal class RunParameterizedCommandWithRefreshContinuation(
    private val widget: WidgetItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        widget.updateWidgetHeightCells()
        widget.saveFlags()
    }
}
