/*
 * Gathers launcher actions that show dialogs or hand text to other apps. Two methods pass dialog
 * content to the dialog manager, one starts a coroutine in the launcher's scope, and share sends
 * plain text through the system chooser, reporting when no app can receive it.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import app.weather.AppUsageRecord
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.launch

object ShareActions {
    fun showTextDialog(core: LauncherCore, title: CharSequence, message: String) {

        // The dialog body comes from a UsageDumpDialogAction built from the given title and
        // message.
        core.dialogManager.show(false, UsageDumpDialogAction(title, message))
    }

    fun showBlacklistDialog(launcher: LauncherContext, shortcut: AppUsageRecord) {

        launcher.dialogManager.show(false) {

            title = shortcut.getTitle()
            setHeaderIcon(shortcut.getIcon(), false)
            setMessageRes(R.string.app_options_app_list_blacklist_add_summary)
            // Confirming adds the shortcut to the launcher's hidden category list; nothing here
            // checks whether it is already hidden.
            setPositiveButtonRes(R.string.app_options_blacklist_add) { presenter, view ->

                launcher.categories.getHidden().add(shortcut)
            }
        }
    }

    fun launchUsageDump(launcher: LauncherContext) {

        // Collects the usage dump in the launcher's scope and shows it when done.
        launcher.launch(block = UsageDumpCoroutine(launcher))
    }

    /** Shares [text] through the system's chooser. */
    fun share(context: Context, text: String, subject: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
            // activity, such as an application context.
            context.startActivity(Intent.createChooser(intent, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // The error is reported here instead of being rethrown.
            ErrorReporter.showNotFound(context)
        }
    }

}
