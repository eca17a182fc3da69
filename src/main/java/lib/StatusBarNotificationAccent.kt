package lib

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** The accent colour of a notification, made readable on the background it is drawn on. */
object StatusBarNotificationAccent {
    /**
     * [color] (0 when the app set none) changed in lightness until it reaches [minContrast] against [background]:
     * darkened when [darken], else lightened.
     */
    fun get(color: Int, background: Int, darken: Boolean, minContrast: Double): Int {
        if (color == 0) return 0
        // Made opaque, so the contrast is measured on the colour at full strength.
        val opaque = ColorUtils.setAlphaComponent(color, 0xFF)
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(opaque, hsl)
        var result = opaque
        while (ColorUtils.calculateContrast(result, background) < minContrast) {
            // Steps of 5% lightness: starting from 50%, at most 10 steps reach black or white.
            hsl[2] = if (darken) hsl[2] - 0.05f else hsl[2] + 0.05f
            // Once lightness runs out, black or white is the furthest it can go.
            if (hsl[2] <= 0f || hsl[2] >= 1f) return if (darken) Color.BLACK else Color.WHITE
            result = ColorUtils.HSLToColor(hsl)
        }
        return result
    }
}
