// Stands in for Play Billing 3.0's com.android.billingclient.api.BillingClientStateListener (the library is not served).
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}
