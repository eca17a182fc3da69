/*
 * Click handler that ignores the presenter and passes the clicked view to the purchase handler's
 * handler function.
 */
package dralalio.launcher.dialog

import android.view.View
import dralalio.launcher.purchase.PurchaseManager

internal class PurchaseClickHandler(
    private val purchaseHandler: PurchaseManager.PurchaseHandler
) : (ActionDialogPresenter, View) -> Unit {

    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        purchaseHandler.handler().invoke(view)
    }
}
