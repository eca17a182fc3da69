package app.weather

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R

/**
 * The home screen's colours, taken from the wallpaper (ThemingManager keeps the current one): the wallpaper's
 * [primary] and [secondary] colour and the colours drawn over them.
 */
data class LayoutState(val primary: Int, val secondary: Int) {

    val backgroundColor: Int get() = primary

    val accentColor: Int get() = secondary

    /** Text and icons drawn on [accentColor]. */
    val contrastColor: Int get() = contrastOf(secondary)

    /** Text drawn over the wallpaper. */
    val textColor: Int get() = contrastOf(primary)

    /**
     * An alpha of 0x99 is 153 of 255, about 60% opacity.
     */
    val hintColor: Int get() = ColorUtils.setAlphaComponent(textColor, 0x99)

    /**
     * The values are only put into [editor]; the caller applies or commits.
     */
    fun save(editor: SharedPreferences.Editor) {
        editor.putInt(KEY_PRIMARY, primary)
        editor.putInt(KEY_SECONDARY, secondary)
    }

    companion object {
        private const val KEY_PRIMARY = "dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR"
        private const val KEY_SECONDARY = "dralalio.launcher.key.WALLPAPER_SECONDARY_COLOR"

        /**
         * The built-in blues are used until the first save.
         */
        fun load(context: Context, prefs: SharedPreferences) = LayoutState(
            prefs.getInt(KEY_PRIMARY, ContextCompat.getColor(context, R.color.niagara_dark_blue)),
            prefs.getInt(KEY_SECONDARY, ContextCompat.getColor(context, R.color.niagara_mid_blue))
        )

        /**
         * Luminance above 0.5 gets black, otherwise white. Exactly 0.5 gets white, and mid grey
         * 0x808080 (about 0.22) gets white.
         */
        fun contrastOf(color: Int): Int =
            if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE
    }
}
