/*
 * Fills a builder with the root-denied dialog for the lock screen; its positive button reuses
 * HelpClickListener to open the help article.
 */
package dralalio.launcher.lock_screen

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder

object RootDeniedDialog : (ActionDialogBuilder) -> Unit {

    override operator fun invoke(builder: ActionDialogBuilder) {
        builder.apply {
            setTitleRes(R.string.root_access_denied)
            setMessage(R.string.root_access_denied_lock_screen_text)
            setPositiveButton(R.string.button_help, HelpClickListener)
        }
    }
}
