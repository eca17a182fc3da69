// Stands in for Play Billing 3.0's com.android.billingclient.api.Purchase (the library is not served): a purchase
// read from the JSON that Play hands over, with the members the launcher calls.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * The signature is dropped in this stub, unlike Play Billing, which returns it.
 */
class Purchase(originalJson: String, signature: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")

    val orderId: String get() = json.optString("orderId")

    val purchaseTime: Long get() = json.optLong("purchaseTime")

    val purchaseToken: String get() = json.optString("purchaseToken", json.optString("token"))

    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)

    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")

    /** Play's state 4 is a pending purchase; any other is purchased. */
    val purchaseState: Int
        get() = if (json.optInt("purchaseState", 1) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}
