/*
 * Wraps a bitmap and reports its raw pixel width and height as the intrinsic size.
 */
package app.weather

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

internal class SizedBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height
}
