package app.weather

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter

// Closes the dialog when its button is clicked.
internal object DialogButtonHandler : (ActionDialogPresenter, View) -> Unit {
    /**
     * The clicked view is ignored, so every button only dismisses.
     */
    override fun invoke(dialog: ActionDialogPresenter, view: View) {
        dialog.dismiss()
    }
}
