// Stands in for billing-ktx 3.0's com.android.billingclient.api.BillingClientKotlin (querySkuDetails and its result;
// the library is not served). It answers at once, with the client's answer and no product.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    return SkuDetailsResult(answer(), emptyList())
}
