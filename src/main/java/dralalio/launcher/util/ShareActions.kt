package dralalio.launcher.util

import app.weather.ShortcutConfig
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.launch

object ShareActions {
    fun showTextDialog(core: LauncherCore, sequence: CharSequence, message: String) {

        core.dialogManager.show(false, UsageDumpDialogAction(sequence, message))
    }

    fun showBlacklistDialog(launcher: LauncherApplication2, shortcut: ShortcutConfig) {

        launcher.dialogManager.show(false) { val builder = this

            builder.setTitle(shortcut.getTitle())
            builder.setHeaderIcon(shortcut.getIcon(), false)
            builder.setMessage(R.string.app_options_app_list_blacklist_add_summary)
            builder.addButton(R.string.app_options_blacklist_add) { presenter, view ->

                launcher.getShortcutManager().getDialogs().setConfig(shortcut)
            }

            builder.show()
        }
    }

    fun launchBlacklistJob(launcher: LauncherApplication2) {

        // Collects the usage dump in the launcher's scope and shows it when done.
        launcher.launch(block = UsageDumpCoroutine(launcher))
    }

}
