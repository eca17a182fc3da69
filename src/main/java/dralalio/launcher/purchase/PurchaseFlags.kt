/*
 * Holds a snapshot of entitlement booleans and derives premium and expired once, at construction.
 * Premium is subscribed or trial, or true whenever DeviceFlags.isDebug() is; expired means neither
 * subscribed nor lifetime.
 */
package dralalio.launcher.purchase

import app.weather.DeviceFlags

public class PurchaseFlags(
    private val subscribed: Boolean,
    private val trial: Boolean,
    private val lifetime: Boolean,
    private val eligible: Boolean,
    private val freeTier: Boolean,
) {
    private val premium: Boolean = subscribed || trial || DeviceFlags.isDebug()
    val isPremium: Boolean
        get() = premium

    val isEligible: Boolean
        get() = eligible

    val isTrial: Boolean
        get() = trial

    val isSubscribed: Boolean
        get() = subscribed

    val isFreeTier: Boolean
        get() = freeTier

    /**
     * For example, a trial with no subscription and no lifetime is both premium and expired.
     */
    private val expired: Boolean = !subscribed && !lifetime
    val isExpired: Boolean
        get() = expired

    val isLifetime: Boolean
        get() = lifetime

    // Other names of isPremium.
    fun isActive(): Boolean = isPremium
    fun isPurchased(): Boolean = isPremium
    fun isPro(): Boolean = isPremium
    /**
     * The changed JVM name keeps this getter from clashing with the isPro() function.
     */
    @get:JvmName("isProOf") val isPro: Boolean get() = isPremium

    override fun toString(): String {
        return "E(1=$subscribed, 2=$trial, 3=$lifetime, 4=$eligible, 5=$freeTier, 6=$premium, 7=$expired)"
    }
}
