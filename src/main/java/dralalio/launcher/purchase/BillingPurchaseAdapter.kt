package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase

public class BillingPurchaseAdapter(
    private val purchase: Purchase
) : PurchaseRecord {

    override fun getSku(): String = purchase.JyTV5TufQkKo4aMeBJ3sAnQM()

    override fun getOrderId(): String? = purchase.CfdVbGy7FySj7oAHk3Bgn()

    override fun getPurchaseTime(): Long = purchase.He6wJEaQJRsdefbDy40()

    override fun getPurchaseToken(): String = purchase.cSi58qLRXGwpZFTx589xO2XEu()

    override fun isAcknowledged(): Boolean = purchase.rhdon5KUmHs2mI3X51Tek()

    override fun getDeveloperPayload(): String = super.getDeveloperPayload()
}
