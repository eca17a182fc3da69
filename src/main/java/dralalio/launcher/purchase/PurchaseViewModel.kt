package dralalio.launcher.purchase

/** What the Pro screen's backgrounds show: the offer that runs and the plan of the subscription held. */
class PurchaseViewModel(private val manager: PurchaseManager) {
    /**
     * The offer is read once at construction, so an offer that starts or ends later isn't seen.
     */
    val promoBanner: PromoBanner? = manager.promoBanner()

    fun getSubscriptionPeriod(): SubscriptionPeriod? =
        manager.activePurchases().firstNotNullOfOrNull { SubscriptionPeriod.of(it.sku) }
}
