package common

import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet when the purchase was canceled. */
class CanceledSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        // Only a retry button, with no help button, unlike the error sheet.
        bindStatus(R.string.purchase_canceled, R.string.button_try_again)
    }
}
