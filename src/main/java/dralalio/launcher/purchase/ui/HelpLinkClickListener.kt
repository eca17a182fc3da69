/*
 * Opens a fixed help article in a custom tab, through the purchase activity's UI controller,
 * whenever the attached view is clicked.
 */
package dralalio.launcher.purchase.ui

import android.view.View
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.util.LinkOpener

internal class HelpLinkClickListener(private val activity: PurchaseActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        LinkOpener.openCustomTab(
            activity.uiController,
            "https://help.example/article/40-pro-features"
        )
    }
}
