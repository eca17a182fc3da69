package com.android.billingclient.api

/** Stand-in for Play Billing's BillingResult (the billing library is not served): the response code of a call. */
class BillingResult(val responseCode: Int)
