package app.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.min
import kotlin.math.roundToInt

/** A calendar's colour as an icon: a filled dot of 24dp. */
class ColorIcon(context: Context, color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    /**
     * 24dp in pixels, e.g. 72 at density 3.
     */
    private val size = (24 * context.density).roundToInt()

    override fun draw(canvas: Canvas) {
        // The dot fits the smaller side, so it stays round in bounds that are not square.
        val radius = min(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent, since the corners around the dot are left clear.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
