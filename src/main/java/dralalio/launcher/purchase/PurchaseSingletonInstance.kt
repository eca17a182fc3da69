package dralalio.launcher.purchase

/** The plain object that [PurchaseSingleton] creates. */
class PurchaseSingletonInstance
