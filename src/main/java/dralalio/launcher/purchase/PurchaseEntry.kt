package dralalio.launcher.purchase

/**
 * An in-app purchase record, e.g. a subscription.
 */
public class PurchaseEntry(
    private val sk: String,
    private val pt: String,
    private val timestamp: Long,
    private val orderId: String,
    private val jwt: String?,
    private var internalFlags: Int
) : PurchaseRecord {
    public override fun getSku(): String = sk
    public override fun getPurchaseToken(): String = pt
    public override fun isAcknowledged(): Boolean = internalFlags and FLAG_ACKED == FLAG_ACKED
    public override fun getOrderId(): String = orderId
    public override fun getPurchaseTime(): Long = timestamp
    public override fun getDeveloperPayload(): String = "${super.getDeveloperPayload()}--F$internalFlags"

    public fun isAutoRenewing(): Boolean = internalFlags and FLAG_AUTO_RENEWING == FLAG_AUTO_RENEWING
    public fun isPurchased(): Boolean = internalFlags and FLAG_PURCHASED == FLAG_PURCHASED
    public fun isCanceled(): Boolean = internalFlags and FLAG_CANCELED == FLAG_CANCELED
    public fun isTestSku(): Boolean = getPurchaseToken().contains("test")
    public fun isInvalid(): Boolean = internalFlags and FLAG_INVALIDATED == FLAG_INVALIDATED || isTestSku()

    public fun isSuspended(): Boolean = internalFlags and FLAG_SUSPENDED == FLAG_SUSPENDED

    public fun getFlags(): Int = internalFlags

    public val jwtToken: String?
        get() = jwt

    public fun isActiveSubscription(): Boolean =
        isPurchased() && isAcknowledged() && !isCanceled() && !isInvalid()

    public override fun toString(): String {
        return "PE(sku='${getPurchaseToken()}', jwtNotNull=${jwt != null}, flags=$internalFlags)"
    }

    public companion object {
        public const val FLAG_INVALIDATED: Int = 128

        public const val FLAG_PURCHASED: Int = 1

        public const val FLAG_ACKED: Int = 2
        public const val FLAG_AUTO_RENEWING: Int = 8

        public const val FLAG_CANCELED: Int = 16

        public const val FLAG_SUSPENDED: Int = 0x20
    }
}
