/*
 * Dialog button action that removes the click listener from the presenter's negative button and
 * ignores the view it is given.
 */
package app.weather

import android.view.View
import dralalio.launcher.dialog.ActionDialogPresenter

internal object DismissDialogAction : (ActionDialogPresenter, View) -> Unit {
    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        presenter.negativeButton.setOnClickListener(null)
    }
}
