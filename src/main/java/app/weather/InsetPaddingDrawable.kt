/*
 * Draws a wrapped drawable shrunk by an equal margin on all four sides, with the margin sized from
 * the bounds' width, and reports that margin as extra padding.
 */
package app.weather

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapper
import kotlin.math.roundToInt

@SuppressLint("RestrictedApi")
internal class InsetPaddingDrawable(drawable: Drawable, private val fraction: Float) : DrawableWrapper(drawable) {

    private var insetSize = 0

    private val insetBounds = Rect()

    override fun getOpacity(): Int {
        val opacity = super.getOpacity()
        // Reported as translucent because the margin around the shrunk drawable is left unpainted.
        return if (opacity == PixelFormat.OPAQUE) {
            PixelFormat.TRANSLUCENT
        } else {
            opacity
        }
    }

    override fun getPadding(rect: Rect): Boolean {
        super.getPadding(rect)
        rect.left += insetSize
        rect.top += insetSize
        rect.right += insetSize
        rect.bottom += insetSize
        return true
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (bounds == null) {
            return
        }

        // With fraction 0.8 and width 100, each side loses 10 pixels, which leaves an area 80
        // wide. Height is inset by the same width-based amount.
        insetSize = (bounds.width() * ((1 - fraction) / 2.0f)).roundToInt()
        insetBounds.set(bounds)
        insetBounds.left += insetSize
        insetBounds.top += insetSize
        insetBounds.right -= insetSize
        insetBounds.bottom -= insetSize
        super.onBoundsChange(insetBounds)
    }
}
