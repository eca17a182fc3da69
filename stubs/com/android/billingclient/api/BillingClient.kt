// Stands in for Play Billing 3.0's com.android.billingclient.api.BillingClient (the billing library is not served).
// It answers as a device without Play billing: setup reports BILLING_UNAVAILABLE, nothing is owned, no product is
// offered and no purchase flow starts. Only a test's own call to answerForTest makes it answer otherwise.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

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
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(answer())
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(answer(), owned.filter { it.type == skuType }.map { it.purchase })

    /** The flow ends at once: with [responseCode], and when that is OK with the purchase of the product asked for. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = answer()
        if (responseCode == BillingResponseCode.OK) {
            listener?.onPurchasesUpdated(result, owned.filter { it.purchase.sku == params.skuDetails.sku }
                .map { it.purchase }.toMutableList())
        }
        return result
    }

    internal fun answer(): BillingResult = BillingResult(responseCode)

    internal fun products(skus: List<String>, type: String): List<SkuDetails> =
        products.filter { it.sku in skus && it.type == type }

    internal class Owned(val purchase: Purchase, val type: String)

    companion object {
        private var responseCode = BillingResponseCode.BILLING_UNAVAILABLE
        private var owned: List<Owned> = emptyList()
        private var products: List<SkuDetails> = emptyList()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        /** Makes every client answer [code], own [subscriptions] and [inApp], and offer [offered]; for tests only. */
        @VisibleForTesting
        @JvmStatic
        fun answerForTest(
            code: Int,
            subscriptions: List<Purchase> = emptyList(),
            inApp: List<Purchase> = emptyList(),
            offered: List<SkuDetails> = emptyList(),
        ) {
            responseCode = code
            owned = subscriptions.map { Owned(it, SkuType.SUBS) } + inApp.map { Owned(it, SkuType.INAPP) }
            products = offered
        }
    }
}
