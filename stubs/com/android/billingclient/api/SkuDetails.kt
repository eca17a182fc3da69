// Stands in for Play Billing 3.0's com.android.billingclient.api.SkuDetails (the library is not served): a product
// read from Play's JSON, with the members the launcher calls.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")

    val type: String get() = json.optString("type")

    val price: String get() = json.optString("price")

    /** ISO 8601, e.g. P1W; empty without a free trial. */
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
}
