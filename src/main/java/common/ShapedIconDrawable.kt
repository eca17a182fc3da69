package common

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.AdaptiveIconManager

/**
 * An icon drawn in the launcher's icon shape ([AdaptiveIconManager.adaptiveShapePath], a path in a 100 x 100 box):
 * [background] fills the shape and [foreground] is drawn over it, both clipped to it. The foreground reaches
 * [layerInset] of the size beyond each edge (a quarter for the layers of an adaptive icon, whose background does too)
 * or, if negative, stays that far inside.
 */
open class ShapedIconDrawable(
    private val background: Drawable?,
    private val foreground: Drawable?,
    private val layerInset: Float,
) : Drawable() {
    private val shape = Path()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val matrix = Matrix()
        // The shape is scaled from its 100 x 100 box to the bounds, then moved to their corner.
        matrix.setScale(bounds.width() / 100f, bounds.height() / 100f)
        matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
        AdaptiveIconManager.adaptiveShapePath.transform(matrix, shape)
        // E.g. 100 px bounds with layerInset 0.25 give dx 25, so the foreground spans 150 px; with
        // -0.1, dx is -10 and it spans 80 px.
        val dx = (bounds.width() * layerInset).toInt()
        val dy = (bounds.height() * layerInset).toInt()
        // The background never shrinks: with a negative inset it still fills the bounds.
        val bx = maxOf(dx, 0)
        val by = maxOf(dy, 0)
        background?.setBounds(bounds.left - bx, bounds.top - by, bounds.right + bx, bounds.bottom + by)
        foreground?.setBounds(bounds.left - dx, bounds.top - dy, bounds.right + dx, bounds.bottom + dy)
    }

    override fun draw(canvas: Canvas) {
        // The clip is undone after drawing, so it never reaches later drawing on the same canvas.
        val count = canvas.save()
        canvas.clipPath(shape)
        background?.draw(canvas)
        foreground?.draw(canvas)
        canvas.restoreToCount(count)
    }

    override fun setAlpha(alpha: Int) {
        background?.alpha = alpha
        foreground?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        foreground?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
