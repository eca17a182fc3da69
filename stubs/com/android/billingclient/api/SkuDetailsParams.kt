// Stands in for Play Billing 3.0's com.android.billingclient.api.SkuDetailsParams (the library is not served).
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {

    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        /**
         * Defaults to INAPP here; Play Billing's builder throws without a type.
         */
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder = apply { skus = skusList }

        fun setType(type: String): Builder = apply { this.type = type }

        fun build(): SkuDetailsParams = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
