package app.weather

import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable

/** An icon drawn from a rendered bitmap, at the bitmap's own size. */
open class BitmapIcon(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {

    /**
     * The size is the bitmap's own pixels, with no density scaling.
     */
    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height

    /** An app that can't be opened now (suspended, disabled) shows its icon greyed out. */
    fun setAvailable(available: Boolean) {
        colorFilter = if (available) null else ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        // Half alpha (128 of 255) on top of the grey filter; both are reset once the app is
        // available again.
        alpha = if (available) 255 else 128
    }
}
