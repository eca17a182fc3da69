/*
 * Fills an action dialog builder with a title, the usage summary as message, a neutral button
 * copying the summary to the clipboard, and a cancel button.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

internal class UsageDumpDialogAction(private val title: CharSequence,
                                     private val summary: String) : (ActionDialog.ActionDialogBuilder) -> Unit {

    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        with(builder) {
            buildDialog()
        }
    }

    private fun ActionDialog.ActionDialogBuilder.buildDialog() {
        // The qualified this is needed because the builder's own title property shadows this
        // class's field.
        this.title = this@UsageDumpDialogAction.title
        setMessage(this@UsageDumpDialogAction.summary)
        setNeutralButton(R.string.dialog_debug_copy) { dialog, _ ->
            LauncherUtil.copyToClipboard(dialog.context, this@UsageDumpDialogAction.summary)
        }
        setCancelButton()
    }
}
