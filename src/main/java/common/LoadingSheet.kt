package common

import android.view.View
import app.weather.PurchaseSheet
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity

/** The Pro screen's sheet while the offer loads. */
class LoadingSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    override fun bindContent() {
        loadingTextView.visibility = View.VISIBLE
        // Both loading views are only made visible here; nothing in this sheet hides them.
        loadingTextView.text = ui.getText(R.string.purchase_loading)
        loadingAnimationView.visibility = View.VISIBLE
    }
}
