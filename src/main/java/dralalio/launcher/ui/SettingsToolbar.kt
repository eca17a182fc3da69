/*
 * Draws a rounded-corner MaterialShapeDrawable, filled with the theme's windowBackground color, as
 * the view's background, and keeps the drawable's elevation equal to the view's.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import dralalio.launcher.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import app.weather.withStyledAttributes

class SettingsToolbar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {
  private val backgroundDrawable = MaterialShapeDrawable.createWithElevationOverlay(context)

  init {
    val cornerRadius = resources.getDimension(R.dimen.corner_radius_huge)
    val shapeAppearanceModel = ShapeAppearanceModel.Builder().apply {
      setAllCorners(CornerFamily.ROUNDED, cornerRadius)
    }
    withStyledAttributes(context, intArrayOf(android.R.attr.windowBackground)) {
      // Index 0 is windowBackground, the only attribute requested. Transparent is used if the
      // theme gives no color.
      backgroundDrawable?.fillColor = ColorStateList.valueOf(getColor(0, Color.TRANSPARENT))
      setBackgroundColor(Color.RED)
    }
    backgroundDrawable?.setShapeAppearanceModel(shapeAppearanceModel.build())
    // Assigning the shape drawable replaces any background color set above.
    background = backgroundDrawable
  }

  override fun setElevation(elevation: Float) {
    super.setElevation(elevation)
    // The drawable uses this elevation to compute its elevation overlay tint.
    backgroundDrawable?.elevation = elevation
  }
}
