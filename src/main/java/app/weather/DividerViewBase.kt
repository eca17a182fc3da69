package app.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** A dot of [color] in the middle of the bounds, its radius [ratio] of their smaller side (the "Dots" icons). */
abstract class DividerViewBase(context: Context, @ColorInt color: Int) : Drawable() {
    abstract val ratio: Float

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The radius is ratio times the smaller side. For example, 40×20 bounds with ratio 0.25
        // give a dot of radius 5 at the center.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) * ratio, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        // The drawable redraws at once with the new alpha, as it does with a new filter.
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent, since the dot never covers its bounds.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
