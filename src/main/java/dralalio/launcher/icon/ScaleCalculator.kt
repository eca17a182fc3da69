package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.math.sqrt

/**
 * Works out how much to shrink an icon drawn at [size] so that icons that fill their whole box look no bigger than
 * round ones: the share of the box its opaque pixels cover is brought down to that of a circle.
 */
class ScaleCalculator private constructor(private val size: Int) {
    private val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
    private val canvas = Canvas(bitmap)
    private val pixels = IntArray(size * size)

    /**
     * Synchronized because every call reuses the same bitmap, canvas and pixel buffer.
     */
    @Synchronized
    fun computeScale(drawable: Drawable): Float {
        bitmap.eraseColor(Color.TRANSPARENT)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size)
        // A pixel counts as covered above alpha 40, so faint shadows and soft edges hardly count.
        val covered = pixels.count { Color.alpha(it) > 40 }.toFloat() / pixels.size
        // Area grows with the square of the scale, hence the root: a full square (covered 1) gets
        // sqrt(380/576), about 0.81.
        return if (covered > MAX_AREA) sqrt(MAX_AREA / covered) else 1f
    }

    companion object {
        /** The share of its box a circle covers, as icons are laid out (380 of 576 units). */
        private const val MAX_AREA = 380f / 576f

        fun create(size: Int) = ScaleCalculator(size)
    }
}
