/*
 * Reopens the font chooser when the options dialog is dismissed, but only if the boolean argument
 * is false.
 */
package dralalio.launcher.text

import dralalio.launcher.dialog.ActionDialogPresenter

class DialogDismissHandler(
    private val dialogContent: FontOptionsDialogContent
) : Function2<ActionDialogPresenter, Boolean, Unit> {

    override fun invoke(presenter: ActionDialogPresenter, closedByButton: Boolean) {
        if (!closedByButton) {
            dialogContent.fontManager.showFontChooser(dialogContent.app)
        }
    }
}
