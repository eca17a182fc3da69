/*
 * Declares the two product kinds, PRO_IAP and PRO_SUB, with no data.
 */
package dralalio.launcher.purchase

enum class ProductType {
    PRO_IAP,
    PRO_SUB
}
