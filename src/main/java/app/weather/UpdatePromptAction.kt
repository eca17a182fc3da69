/*
 * Sets up the update prompt: its title, a cancelable flag and a positive button.
 */
package app.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog

internal object UpdatePromptAction : (ActionDialog.ActionDialogBuilder) -> Unit {
    override fun invoke(dialog: ActionDialog.ActionDialogBuilder) {
        dialog.setTitleRes(R.string.update_prompt_title)

        // The handler clears the negative button's listener, not the positive one's.
        dialog.setPositiveButton(
            R.string.update_prompt_positive,
            DismissDialogAction
        )
        dialog.cancelable()
    }
}
