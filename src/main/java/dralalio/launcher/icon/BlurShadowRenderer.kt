/*
 * Renders a soft shadow under a bitmap onto a canvas. The bitmap's blurred alpha is drawn faintly
 * in place, then again shifted downward, and the bitmap itself is drawn on top. Both paints are
 * reused across calls, so the drawing methods are synchronized.
 */
package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

class BlurShadowRenderer(private val size:Int) {
    private val alphaPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * The blur radius scales with size; for example, size 192 gives a radius of 2 px.
     */
    private val blurFilter = BlurMaskFilter(size * 0.010416667F, BlurMaskFilter.Blur.NORMAL)

    // Draws the blurred alpha of src twice (in place and shifted down), then src on top
    @Synchronized
    fun drawShadow(src: Bitmap, blurFilter: BlurMaskFilter, alpha: Int, dropShadowAlpha: Int, target: Canvas) {

        val out = IntArray(2)
        alphaPaint.maskFilter = blurFilter
        // out receives the blurred bitmap's offset from src, because blurring grows the alpha
        // bitmap past src's bounds.
        val alphaBitmap = src.extractAlpha(alphaPaint, out)
        drawPaint.alpha = alpha
        target.drawBitmap(alphaBitmap, out[0].toFloat(), out[1].toFloat(), drawPaint)
        drawPaint.alpha = dropShadowAlpha
        // The downward shift is twice the blur radius, so size 192 moves this copy down 4 px.
        target.drawBitmap(alphaBitmap, out[0].toFloat(), out[1] + (size * 0.020833334f), drawPaint)
        // Resetting the alpha makes src draw opaque after the two faint shadow passes.
        drawPaint.alpha = 255
        target.drawBitmap(src, 0f, 0f, drawPaint)
    }

    @Synchronized
    fun drawBlurred(src: Bitmap,  target: Canvas) {
        drawShadow(src, blurFilter, 30, 61, target)
    }

    companion object
}
