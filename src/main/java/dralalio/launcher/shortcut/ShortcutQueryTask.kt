package dralalio.launcher.shortcut

import app.weather.ShortcutHost
import common.ShortcutQueryResult
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Asks the system for the shortcuts of every user ([keyFieldsOnly]: only their keys) and hands them to [callback]. */
class ShortcutQueryTask(
    launcher: LauncherContext,
    host: ShortcutHost,
    callback: ResultCallback<ShortcutQueryResult>,
    keyFieldsOnly: Boolean
) {
    init {
        // The query starts as soon as the task is constructed. The lookup runs on IO, and the
        // callback runs back in the launcher's scope.
        launcher.launch {
            val shortcuts = withContext(Dispatchers.IO) {
                // keyFieldsOnly picks getAllShortcuts; otherwise getAllStoredShortcuts is used.
                if (keyFieldsOnly) host.getAllShortcuts() else host.getAllStoredShortcuts()
            }
            callback.onResult(ShortcutQueryResult(shortcuts))
        }
    }
}
