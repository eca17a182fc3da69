/*
 * Divider view that passes its color to DividerViewBase, using the grey_100 resource when no color
 * is given, and sets ratio to 0.25.
 */
package app.weather

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import dralalio.launcher.R

class TintedDividerView(
  context: Context,
  @ColorInt color: Int = ContextCompat.getColor(context, R.color.grey_100)
) : DividerViewBase(context, color) {

  override val ratio: Float = 0.25F
}
