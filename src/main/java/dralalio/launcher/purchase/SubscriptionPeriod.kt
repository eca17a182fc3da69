package dralalio.launcher.purchase

/** How often a Pro subscription renews, as its SKU tells (e.g. 8.sub.pro.yearly). */
enum class SubscriptionPeriod {
    MONTHLY,
    YEARLY;

    companion object {
        /**
         * Only the suffix counts: any SKU ending in neither gives null and is treated as lifetime
         * elsewhere.
         */
        fun of(sku: String): SubscriptionPeriod? = when {
            sku.endsWith(".monthly") -> MONTHLY
            sku.endsWith(".yearly") -> YEARLY
            else -> null
        }
    }
}
