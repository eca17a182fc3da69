/*
 * Forwards the dialog's toggle state straight to the font manager's hybrid-mode setting, with no
 * other checks.
 */
package dralalio.launcher.text

import dralalio.launcher.dialog.ActionDialogPresenter

class ApplyFontToggleCallback(
    private val holder: FontOptionResultHandler
) : Function2<ActionDialogPresenter, Boolean, Unit> {

    override fun invoke(presenter: ActionDialogPresenter, checked: Boolean) {
        holder.fontManager.setHybridMode(checked)
    }
}
