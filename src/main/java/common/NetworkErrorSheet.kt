package common

import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet when Play or the server could not be reached. */
class NetworkErrorSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        // A message and a single button, the retry; no second button.
        bindStatus(R.string.error_no_server_connection, R.string.button_try_again)
    }
}
