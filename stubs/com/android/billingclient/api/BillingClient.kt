// Stands in for Play Billing 3.0's com.android.billingclient.api.BillingClient (the billing library is not served).
// It answers as a device without Play billing: setup reports BILLING_UNAVAILABLE, nothing is owned, no product is
// offered and no purchase flow starts.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor() {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
    }

    class Builder internal constructor() {
        /**
         * The listener is ignored in this stub, unlike Play Billing, which reports purchases to
         * it.
         */
        fun setListener(listener: PurchasesUpdatedListener): Builder = this

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient()
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(answer())
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult = Purchase.PurchasesResult(answer(), emptyList())

    /** The flow ends at once with BILLING_UNAVAILABLE. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = answer()

    internal fun answer(): BillingResult = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
