package dralalio.launcher.text

import dralalio.launcher.dialog.ActionDialogPresenter

class ApplyFontConfirmCallback(
    private val holder: HybridFontModeSetup
) : Function2<ActionDialogPresenter, Boolean, Unit> {

    override fun invoke(alertDialog: ActionDialogPresenter, isEmpty: Boolean) {
        holder.outer.fontManager.loadFontOptions(holder.outer.app)
    }
}
