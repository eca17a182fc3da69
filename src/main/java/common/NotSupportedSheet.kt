package common

import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet when the device can't buy Pro (no Play billing). */
class NotSupportedSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        // The only sheet of these with a second button, the help one, after the okay.
        bindStatus(R.string.purchase_not_supported, R.string.button_okay, R.string.button_help)
    }
}
