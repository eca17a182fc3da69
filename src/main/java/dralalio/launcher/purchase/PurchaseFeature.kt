package dralalio.launcher.purchase

/** What led to a purchase prompt or a purchase update: a feature's preview, or nothing known (at boot). */
enum class PurchaseFeature {
    /**
     * Used when billing reports purchases while no purchase flow is waiting for them.
     */
    UNKNOWN,
    FEATURE_PREVIEW
}
