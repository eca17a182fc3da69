/*
 * Stateless function object that fills an ActionDialogBuilder with a fixed purchase-not-completed
 * title, a no-server-connection message and one neutral okay button, all from string resources.
 */
package dralalio.launcher.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder

object PurchaseFailedDialogAction : (ActionDialogBuilder) -> Unit {
    override fun invoke(builder: ActionDialogBuilder) {
        builder.setTitleRes(R.string.purchase_not_completed)
        builder.setMessageRes(R.string.error_no_server_connection)
        builder.setNeutralButton(R.string.button_okay)
    }
}
