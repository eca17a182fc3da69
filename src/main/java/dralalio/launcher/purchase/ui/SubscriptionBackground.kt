package dralalio.launcher.purchase.ui

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.util.LinkOpener
import kotlinx.coroutines.launch

/** The Pro screen of a subscriber: the plan held, with a button that changes it in Play's subscriptions. */
class SubscriptionBackground(
    purchaseActivity: PurchaseActivity,
) : PurchaseBackground(purchaseActivity, R.layout.purchase_activity_subscription) {

    init {
        val button: TextView = contentView.findViewById(R.id.button_primary)
        // The link names this app's package, so Play opens this app's subscription.
        button.setOnClickListener { view ->
            LinkOpener.openUrl(
                activity,
                "https://play.google.com/store/account/subscriptions?package=${activity.packageName}",
                view
            )
        }
        // Run in the activity's lifecycleScope, the updater is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch(block = SubscriptionButtonUpdater(button, this, purchaseActivity))
    }
}
