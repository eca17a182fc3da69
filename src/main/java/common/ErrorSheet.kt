package common

import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet when the purchase failed. */
class ErrorSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        // Adds a help button beside retry, unlike the canceled sheet.
        bindStatus(R.string.purchase_not_completed, R.string.button_try_again, R.string.button_help)
    }
}
