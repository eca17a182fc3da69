/*
 * Presents a Play Billing Purchase as a PurchaseRecord, reading each value from the wrapped
 * purchase on every access.
 */
package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase

public class BillingPurchaseAdapter(
    private val purchase: Purchase
) : PurchaseRecord {

    override val sku: String get() = purchase.sku

    override val orderId: String? get() = purchase.orderId

    override val purchaseTime: Long get() = purchase.purchaseTime

    override val purchaseToken: String get() = purchase.purchaseToken

    override fun isAcknowledged(): Boolean = purchase.isAcknowledged

    /**
     * The payload comes from the interface default, not from the purchase.
     */
    override fun getDeveloperPayload(): String = super.getDeveloperPayload()
}
