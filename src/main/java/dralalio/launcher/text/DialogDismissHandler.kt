package dralalio.launcher.text

import dralalio.launcher.dialog.ActionDialogPresenter

class DialogDismissHandler(
    private val dialogContent: FontOptionsDialogContent
) : Function2<ActionDialogPresenter, Boolean, Unit> {

    override fun invoke(alertDialog: ActionDialogPresenter, isEmpty: Boolean) {
        if (!isEmpty) {
            dialogContent.fontManager.showFontChooser(dialogContent.app)
        }
    }
}
