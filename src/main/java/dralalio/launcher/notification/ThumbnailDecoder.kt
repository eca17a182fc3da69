/*
 * Loads a notification image from a content URI in two passes: readBounds reads only the image
 * size, then loadThumbnail picks a power-of-two sample size from the larger side and reopens the
 * URI to decode the smaller bitmap with rounded corners.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.weather.ThemeUtils
import dralalio.launcher.R
import kotlin.math.floor
import kotlin.math.max

/**
 * Decodes thumbnails for notifications.
 */
object ThumbnailDecoder {

    private fun readBounds(uri: Uri, context: Context): BitmapFactory.Options? {
        val stream = context.contentResolver.openInputStream(uri)
        if (stream != null) {
            return BitmapFactory.Options().apply {
                // Only the dimensions are read here, so no pixel memory is allocated.
                inJustDecodeBounds = true
            }.also { bitmapOptions ->
                BitmapFactory.decodeStream(stream, null, bitmapOptions)
                stream.close()
            }
        }
        return null
    }

    private fun sampleSize(scale: Double): Int {
        // Rounds the ratio down to a power of two, at least 1: a 1300-pixel side gives 1300/480 ≈
        // 2.71, floor 2, so sample size 2.
        return max(1, Integer.highestOneBit(floor(scale).toInt()))
    }

    /**
     * Loads a rounded thumbnail, downsampled when its larger side exceeds 480 pixels.
     */
    fun loadThumbnail(uri: Uri, context: Context): Drawable? {
        val bitmapOptions = readBounds(uri, context) ?: return null
        // A size of -1 means the bounds pass could not decode the image.
        if (bitmapOptions.outWidth == -1 || bitmapOptions.outHeight == -1) {
            return null
        }

        // Larger side of the image.
        val largeSide = max(bitmapOptions.outWidth, bitmapOptions.outHeight)
        val scale = if (largeSide > 480) {
            largeSide.toDouble() / 480.toDouble()
        } else {
            1.0
        }

        // Decode the thumbnail with the computed sample size.
        return BitmapFactory.Options().apply {
            inSampleSize = sampleSize(scale)
        }.let { decodedOptions ->
            val stream = context.contentResolver.openInputStream(uri)
            // The URI is opened again because the bounds pass read and closed the first stream.
            if (stream != null) {
                val bitmap = BitmapFactory.decodeStream(stream, null, decodedOptions)
                stream.close()
                RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                    cornerRadius = ThemeUtils.getDimension(context, R.dimen.corner_radius_small)
                }
            } else {
                null
            }
        }
    }
}
