/*
 * Click handler that applies the dialog's stored item to its stored callback through the factory's
 * applyIcon.
 */
package dralalio.launcher.icon

import android.view.View

import dralalio.launcher.dialog.ActionDialogPresenter

internal class SelectIconHandler(
    private val dialogListener: DotsPackDialogListener
) : (ActionDialogPresenter, View) -> Unit {

    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        dialogListener.factory.applyIcon(dialogListener.item, dialogListener.callback)
    }
}
