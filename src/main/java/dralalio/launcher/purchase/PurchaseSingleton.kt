/*
 * Builds a new PurchaseSingletonInstance on every call, returned typed only as Any.
 */
package dralalio.launcher.purchase

public object PurchaseSingleton {
    public fun createInstance(): Any = PurchaseSingletonInstance()
}
