// Stands in for Play Billing 3.0's com.android.billingclient.api.PurchasesUpdatedListener (the library is not served).
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}
