package common

import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet when the purchase waits for its payment. */
class PendingSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        // Just the message and an okay button; nothing to retry while the payment waits.
        bindStatus(R.string.purchase_pending, R.string.button_okay)
    }
}
