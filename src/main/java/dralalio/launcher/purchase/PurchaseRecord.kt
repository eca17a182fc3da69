/*
 * Common view of a purchase, with default helpers that build a text label and test recency from
 * purchaseTime.
 */
package dralalio.launcher.purchase

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * An interface representing a purchase.
 */
interface PurchaseRecord {
  val sku: String
  val orderId: String?
  val purchaseTime: Long
  val purchaseToken: String

  fun isAcknowledged(): Boolean

  fun getDeveloperPayload(): String = describe()

  fun describe(): String {
    // For example, sku "pro" at time 0 gives "pro--70.01.01-00:00-GMT".
    val dateFormat = SimpleDateFormat("yy.MM.dd-HH:mm-z", Locale.ROOT)
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    val timeStr = dateFormat.format(purchaseTime)
    return "${if (sku.isEmpty()) "unknown" else sku}--$timeStr"
  }

  /**
   * True for up to one hour after purchaseTime, inclusive; a future purchaseTime gives a negative
   * difference and false.
   */
  fun isRecent() = (System.currentTimeMillis() - purchaseTime) in 0..DateUtils.HOUR_IN_MILLIS
}
