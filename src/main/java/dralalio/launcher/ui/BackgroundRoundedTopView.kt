/*
 * Gives a ConstraintLayout a Material shape background with only the top two corners rounded,
 * filled from the backgroundColor attribute. The drawable is created with elevation overlay
 * support, and the view pushes each elevation change into it so the drawable keeps matching the
 * view's elevation.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.weather.withStyledAttributes
import dralalio.launcher.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class BackgroundRoundedTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    // Nullable: setElevation can be called by the superclass constructor before this is assigned
    private val backgroundDrawable: MaterialShapeDrawable? = MaterialShapeDrawable.createWithElevationOverlay(context)

    init {
        val radius = resources.getDimension(R.dimen.corner_radius_large)
        // Only the top corners are set, so the bottom edge stays square.
        val shapeAppearance = ShapeAppearanceModel.Builder().apply {
            setTopLeftCorner(CornerFamily.ROUNDED, radius)
            setTopRightCorner(CornerFamily.ROUNDED, radius)
        }
        withStyledAttributes(context, attrs = intArrayOf(
            R.attr.backgroundColor)) {
            // Index 0 is the only attribute requested; if it is unset the fill color falls back to
            // 0, which is fully transparent.
            backgroundDrawable?.fillColor = ColorStateList.valueOf(getColor(0, 0))
        }
        // Applied after the fill so the drawable ends up with both the color and the shape before
        // it is installed.
        backgroundDrawable?.shapeAppearanceModel = shapeAppearance.build()

        background = backgroundDrawable
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // Mirrors the view's elevation into the drawable so the elevation overlay is drawn for the
        // current height.
        backgroundDrawable?.elevation = elevation
    }
}
