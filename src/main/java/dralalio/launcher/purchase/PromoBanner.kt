/*
 * Describes one promo banner: its time window, per-SKU image sources, display text, dismissability
 * and an icon resolved from the stored context.
 */
package dralalio.launcher.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import common.TimeWindow
import dralalio.launcher.R

/**
 * A model object that describes a promo banner.
 */
class PromoBanner(
  private val context: Context,
  val timeWindow: TimeWindow,
  val imageSource: SkuTriple<String>,
  textRes: Int = 0,
  val text: CharSequence = context.getString(textRes),
  private val iconResId: Int = R.drawable.promotion_black_friday,
  val isDismissable: Boolean
) {
  init {
    // At least one of the three image sources must be non-null, otherwise construction throws
    // IllegalArgumentException.
    require(imageSource.first != null || imageSource.second != null || imageSource.third != null)
  }

  /**
   * Resolved from resources on every read; the !! throws if the resource cannot be loaded.
   */
  val drawable: Drawable
    get() = ContextCompat.getDrawable(context, iconResId)!!
}
