package dralalio.launcher.settings

import androidx.lifecycle.lifecycleScope
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ScreenshotSaver
import dralalio.launcher.util.ShareActions
import dralalio.launcher.util.UsageDumpCoroutine
import kotlinx.coroutines.launch
import java.util.Locale

/** The search field's "/" commands: tools for the user and for support, typed as "/name". */
class SearchSettings(private val activity: HomeActivity, private val launcher: LauncherContext) {

    /** Runs [command] (the text after the "/"); false when there is no command of that name. */
    fun handleCommand(command: String): Boolean {
        // Case and surrounding spaces are ignored, so " Usage " runs the same as "usage".
        when (command.trim().lowercase(Locale.ROOT)) {
            "screenshot" -> ScreenshotSaver(activity)
            "usage" -> activity.lifecycleScope.launch(block = UsageDumpCoroutine(launcher))
            "blacklist" -> ShareActions.launchUsageDump(launcher)
            else -> return false
        }
        return true
    }
}
