/*
 * Stores one purchase as a Room row in the Purchase table, keyed by its purchase token. Its state
 * lives in one bit-flag integer: each is-check masks out a single bit, and isActiveSubscription
 * combines those checks into one answer.
 */
package dralalio.launcher.purchase

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An in-app purchase record, e.g. a subscription.
 */
@Entity(tableName = "Purchase")
public class PurchaseEntry(
    public override val sku: String,
    @PrimaryKey @ColumnInfo(name = "purchase_token") public override val purchaseToken: String,
    @ColumnInfo(name = "purchase_time") public override val purchaseTime: Long,
    @ColumnInfo(name = "order_id") public override val orderId: String,
    @ColumnInfo(name = "jwt") val jwt: String?,
    @ColumnInfo(name = "flags") var internalFlags: Int
) : PurchaseRecord {
    public override fun isAcknowledged(): Boolean = internalFlags and FLAG_ACKED == FLAG_ACKED
    /**
     * Adds the raw flag number to the default payload, so flags 3 end it with --F3.
     */
    public override fun getDeveloperPayload(): String = "${super.getDeveloperPayload()}--F$internalFlags"

    public fun isAutoRenewing(): Boolean = internalFlags and FLAG_AUTO_RENEWING == FLAG_AUTO_RENEWING
    public fun isPurchased(): Boolean = internalFlags and FLAG_PURCHASED == FLAG_PURCHASED
    public fun isCanceled(): Boolean = internalFlags and FLAG_CANCELED == FLAG_CANCELED
    public fun isTestSku(): Boolean = purchaseToken.contains("test")
    /**
     * Any token containing test counts as invalid, whatever the flag bits say.
     */
    public fun isInvalid(): Boolean = internalFlags and FLAG_INVALIDATED == FLAG_INVALIDATED || isTestSku()

    public fun isSuspended(): Boolean = internalFlags and FLAG_SUSPENDED == FLAG_SUSPENDED

    public fun getFlags(): Int = internalFlags

    public val jwtToken: String?
        get() = jwt

    /** The product, as its SKU names it. */
    public val title: CharSequence
        get() = sku

    /**
     * Example: flags 3 (purchased 1 plus acked 2) gives true; adding canceled 16 or invalidated
     * 128 makes it false.
     */
    public fun isActiveSubscription(): Boolean =
        isPurchased() && isAcknowledged() && !isCanceled() && !isInvalid()

    public override fun toString(): String {
        return "PE(sku='${purchaseToken}', jwtNotNull=${jwt != null}, flags=$internalFlags)"
    }

    /**
     * Each constant is a single bit, so flags combine with or and are read back with and.
     */
    public companion object {
        public const val FLAG_INVALIDATED: Int = 128

        public const val FLAG_PURCHASED: Int = 1

        public const val FLAG_ACKED: Int = 2
        public const val FLAG_AUTO_RENEWING: Int = 8

        public const val FLAG_CANCELED: Int = 16

        public const val FLAG_SUSPENDED: Int = 0x20
    }
}
