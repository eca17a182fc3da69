package dralalio.launcher.purchase

/** Three products of an offer: the monthly subscription, the yearly subscription and the lifetime purchase. */
data class SkuTriple<T>(val first: T?, val second: T?, val third: T?)
