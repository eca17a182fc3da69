/*
 * Sets a button's label from the view model's current subscription period: monthly subscribers are
 * offered the yearly upgrade, yearly ones the monthly downgrade.
 */
package dralalio.launcher.purchase.ui

import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.SubscriptionPeriod
import kotlinx.coroutines.CoroutineScope

internal class SubscriptionButtonUpdater(
    private val button: TextView,
    private val background: SubscriptionBackground,
    private val activity: PurchaseActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val textId = when (background.viewModel.getSubscriptionPeriod()) {
            SubscriptionPeriod.MONTHLY -> R.string.sub_button_upgrade_to_yearly
            SubscriptionPeriod.YEARLY -> R.string.sub_button_downgrade_to_monthly
            else -> 0
        }

        // Any other period maps to 0, so the button keeps whatever text it already had.
        if (textId != 0) {
            button.setText(textId)
        }
    }
}
