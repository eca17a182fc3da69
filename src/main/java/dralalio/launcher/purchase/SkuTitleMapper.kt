package dralalio.launcher.purchase

/** Maps the given [PurchaseEntry] to its title */
internal object SkuTitleMapper: (PurchaseEntry) -> CharSequence {
  /**
   * Only the title is read; the SKU is not consulted.
   */
  override fun invoke(purchase: PurchaseEntry): CharSequence = purchase.title
}
