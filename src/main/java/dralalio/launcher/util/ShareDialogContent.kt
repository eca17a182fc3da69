/*
 * Fills an action dialog builder with a title, a message and a share button; pressing the button
 * sends the message through ShareActions.share, using the title as both the subject and the
 * chooser title.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

internal class ShareDialogContent(
        private val usageDump: UsageDumpCoroutine,
        private val title: String,
        private val message: String
) : (ActionDialog.ActionDialogBuilder) -> Unit {

    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.title = title
        builder.setMessage(message)
        builder.setPositiveButtonRes(R.string.dialog_debug_button_share) { presenter, view ->

            ShareActions.share(
                    usageDump.launcher.appContext,
                    message,
                    title,
                    title)
        }
    }
}
