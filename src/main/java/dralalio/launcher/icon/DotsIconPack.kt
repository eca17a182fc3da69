/*
 * Replaces every icon with a dot drawable. The dot's colour is the item's own colour with
 * translucent white composited over it. A transparent item colour falls back to the shortcut's
 * fallbackColor, or to the grey_600 colour resource for apps and usage records.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.weather.AppSnapshot
import app.weather.AppUsageRecord
import app.weather.TintedDividerView
import dralalio.launcher.R
import dralalio.launcher.shortcut.Shortcut

/**
 * Passes an empty component map, no background, foreground or mask names, and a scale of 1.
 */
class DotsIconPack(context: Context) : IconPack(
    context,
    context.resources,
    "~dots~",
    emptyMap(),
    null,
    null,
    null,
    1f
), IconLookup {
    /**
     * White at alpha 84 of 255, so each dot is lightened by roughly a third.
     */
    private val dotColor = ColorUtils.setAlphaComponent(Color.WHITE, 84)

    companion object {
    }

    private fun createDotDrawable(color: Int): Drawable {
        // Puts dotColor over the base colour, so a black base comes out as a dark grey dot.
        val mixedColor = ColorUtils.compositeColors(dotColor, color)
        return TintedDividerView(context, mixedColor)
    }

    override fun getIcon(shortcut: Shortcut): Drawable {
        // Color.TRANSPARENT is 0, so any colour value of 0 takes the fallback.
        val color = shortcut.tintColor.takeIf { it != Color.TRANSPARENT } ?: shortcut.fallbackColor
        return createDotDrawable(color)
    }

    override fun getIconForActivity(info: LauncherActivityInfo, snapshot: AppSnapshot): Drawable {
        val color = snapshot.color.takeIf { it != Color.TRANSPARENT }
            ?: ContextCompat.getColor(context, R.color.grey_600)
        return createDotDrawable(color)
    }

    /** The dot of a stored app, in its icon colour. */
    fun createDrawable(app: AppSnapshot): Drawable {
        val color = app.color.takeIf { it != Color.TRANSPARENT }
            ?: ContextCompat.getColor(context, R.color.grey_600)
        return createDotDrawable(color)
    }

    fun getIconForItem(record: AppUsageRecord): Drawable {
        val color = record.color.takeIf { it != Color.TRANSPARENT }
            ?: ContextCompat.getColor(context, R.color.grey_600)
        return createDotDrawable(color)
    }
}
