package common

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** An icon made of a letter: [letter] in [textColor] on [backgroundColor], in the launcher's icon shape. */
class LetterDrawable(
    context: Context,
    letter: String,
    @ColorInt textColor: Int,
    @ColorInt backgroundColor: Int,
) : ShapedIconDrawable(ColorDrawable(backgroundColor), Glyph(letter, textColor), 0f) {

    private class Glyph(private val letter: String, @ColorInt color: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            // The text size follows the bounds at each draw: 100 px of height gives 50 px text.
            paint.textSize = bounds.height() * 0.5f
            // Ascent is negative, so subtracting half of ascent plus descent centers the glyph
            // vertically.
            val baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letter, bounds.exactCenterX(), baseline, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
