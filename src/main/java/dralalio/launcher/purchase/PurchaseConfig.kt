package dralalio.launcher.purchase

/** The products the Pro screen offers when no special offer runs. */
class PurchaseConfig(val skus: SkuTriple<String>)
