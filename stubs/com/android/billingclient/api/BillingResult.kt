// Stands in for Play Billing 3.0's com.android.billingclient.api.BillingResult (the library is not served).
package com.android.billingclient.api

/** The response code of a call. */
class BillingResult(val responseCode: Int)
