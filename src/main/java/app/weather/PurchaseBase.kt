package app.weather

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseHost

/**
 * The Pro screen's offer sheet: the offer's text over two buttons, the monthly and the yearly plan with their prices,
 * which [bindButtons] places; the screen's host answers their clicks.
 */
abstract class PurchaseBase(private val activity: PurchaseActivity) : PurchaseSheet(activity) {

    /**
     * Status text is shown on the primary button.
     */
    override val statusView: TextView?
        get() = primaryButton

    abstract fun isPurchased(): Boolean

    abstract fun bindButtons(monthlyLabel: CharSequence?, purchased: CharSequence?, yearlyLabel: CharSequence?)

    fun buttonOne(): TextView = primaryButton

    fun buttonTwo(): TextView = secondaryButton

    fun controller(): PurchaseHost = activity.getUi()

    override fun bindContent() {
        headerTextView.visibility = View.VISIBLE
        // A promotion's text, when there is one, replaces the default offer text.
        headerTextView.text = purchaseManager.promotionText ?: ui.getText(R.string.purchase_pro_offer)
        val offer = controller().offer
        // A plan whose details haven't loaded gets a null label; the purchased slot is always null
        // here.
        bindButtons(label(offer.first, R.string.sub_button_monthly), null, label(offer.second, R.string.sub_button_yearly))
    }

    /**
     * The store's localized price is formatted into the plan's button text.
     */
    private fun label(details: SkuDetails?, textRes: Int): CharSequence? = details?.let { ui.getString(textRes, it.price) }
}
