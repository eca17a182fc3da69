/*
 * Click handler that runs action with true only when flag is false and the purchase manager's
 * billing reports a purchase. In every other case it calls fallback, and a null callback makes its
 * branch do nothing.
 */
package dralalio.launcher.dialog

import android.view.View
import dralalio.launcher.purchase.PurchaseManager

internal class ProGateClickHandler(
    private val flag: Boolean,
    private val purchase: PurchaseManager,
    private val action: ((ActionDialogPresenter, Boolean) -> Unit)?,
    private val fallback: ((ActionDialogPresenter) -> Unit)?
) : (ActionDialogPresenter, View) -> Unit {

    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        if (!flag && purchase.billing().isPurchased()) {
            action?.invoke(presenter, true)
        } else {
            fallback?.invoke(presenter)
        }
    }
}
