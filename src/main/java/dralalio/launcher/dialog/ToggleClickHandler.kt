/*
 * Click handler that runs action with false when flag is set and otherwise calls fallback; a null
 * callback makes its branch do nothing.
 */
package dralalio.launcher.dialog

import android.view.View

internal class ToggleClickHandler(
    private val flag: Boolean,
    private val action: ((ActionDialogPresenter, Boolean) -> Unit)?,
    private val fallback: ((ActionDialogPresenter) -> Unit)?
) : (ActionDialogPresenter, View) -> Unit {

    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        if (flag) {
            action?.invoke(presenter, false)
        } else {
            fallback?.invoke(presenter)
        }
    }
}
