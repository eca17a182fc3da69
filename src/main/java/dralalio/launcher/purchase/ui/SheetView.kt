/*
 * Gives a constraint layout a material shape background with rounded top corners, a theme-coloured
 * stroke and fill, and an elevation overlay that follows the view's own elevation. The drawable is
 * built once per view, and every later setElevation call forwards the new value to it.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dralalio.launcher.R
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import app.weather.ThemeUtils

class SheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {
    // Nullable because the superclass constructor may call setElevation before this is set.
    private val backgroundDrawable: MaterialShapeDrawable? = MaterialShapeDrawable.createWithElevationOverlay(context)

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        backgroundDrawable?.setElevation(elevation)
    }

    init {
        val cornerSize = resources.getDimension(R.dimen.corner_radius_large)

        val shape = ShapeAppearanceModel.builder().apply {
            // Only the two top corners are rounded, so the bottom edge keeps its default square
            // corners.
            setTopLeftCorner(0, cornerSize)
            setTopRightCorner(0, cornerSize)
        }

        ThemeUtils.withStyledAttributes(
            context,
            intArrayOf(R.attr.backgroundColorSecondary, R.attr.backgroundColor)
        ) {
            // Index 0 of the styled attributes, the secondary background colour, draws the stroke
            // and falls back to transparent when unset.
            backgroundDrawable?.setStroke(
                ThemeUtils.getDimension(
                    context,
                    R.dimen.stroke_width_button
                ),
                it.getColor(0, Color.TRANSPARENT)
            )
            // Index 1, the background colour, fills the shape; an unset value falls back to 0.
            backgroundDrawable?.setFillColor(ColorStateList.valueOf(it.getColor(1, 0)))
            setBackgroundColor(Color.RED)
        }

        backgroundDrawable?.setShapeAppearanceModel(shape.build())

        background = backgroundDrawable
    }
}
