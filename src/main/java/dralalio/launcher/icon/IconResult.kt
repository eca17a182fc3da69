package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Color
import app.weather.BitmapIcon

/** A rendered icon; [color] is its colour (the mean of its opaque pixels), stored with it as the item's icon colour. */
class IconResult(bitmap: Bitmap) : BitmapIcon(bitmap) {
    val color: Int = meanColor(bitmap)

    private companion object {
        fun meanColor(bitmap: Bitmap): Int {
            // Samples about 16 columns per row and as many rows: a 192 px icon is read every 12
            // px, an icon under 32 px wide at every pixel.
            val step = maxOf(1, bitmap.width / 16)
            var r = 0L
            var g = 0L
            var b = 0L
            var n = 0
            for (y in 0 until bitmap.height step step) {
                for (x in 0 until bitmap.width step step) {
                    val pixel = bitmap.getPixel(x, y)
                    // Pixels under half opacity are left out, so the transparent surround does not
                    // pull the mean toward black.
                    if (Color.alpha(pixel) < 128) continue
                    r += Color.red(pixel)
                    g += Color.green(pixel)
                    b += Color.blue(pixel)
                    n++
                }
            }
            // An icon with no opaque sample gives TRANSPARENT instead of dividing by zero.
            return if (n == 0) Color.TRANSPARENT else Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
        }
    }
}
