/*
 * Reopens the font chooser on the holder's app when the dialog action fires, whatever the boolean
 * argument says.
 */
package dralalio.launcher.text

import dralalio.launcher.dialog.ActionDialogPresenter

class ApplyFontConfirmCallback(
    private val holder: FontOptionResultHandler
) : Function2<ActionDialogPresenter, Boolean, Unit> {

    override fun invoke(presenter: ActionDialogPresenter, closedByButton: Boolean) {
        holder.fontManager.showFontChooser(holder.launcherApp)
    }
}
