// Stands in for Play Billing 3.0's com.android.billingclient.api.BillingFlowParams (the library is not served).
package com.android.billingclient.api

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {

    class Builder internal constructor() {
        private var details: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { details = skuDetails }

        fun build(): BillingFlowParams = BillingFlowParams(checkNotNull(details) { "SkuDetails must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
