/*
 * Scrollbar section shown as an icon with a smaller label, keyed by a value derived from its
 * section type. It keeps two lazily rebuilt copies of its icon. The first is tinted for a dark or
 * light wallpaper and is rebuilt only when that flag changes. The second is a badge copy tinted
 * from a resource id and is rebuilt only when the id changes.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import app.weather.SectionKeys
import app.weather.TintedDrawable
import dralalio.launcher.R
import dralalio.launcher.util.DrawableUtils

/**
 * By default badgeIcon is a new drawable from the icon's constant state, so it is tinted as its
 * own instance. If there is no constant state, it is the same icon.
 */
class DrawableSection(
        private val icon: Drawable,
        labelText: String = "",
        type: SectionType,
        private val badgeIcon: Drawable = icon.constantState?.newDrawable() ?: icon
    ) : ScrollbarSection(type) {

    override val key: Long = SectionKeys.keyFor(type)

    private var lastResId: Int? = null
    private var cachedResIcon: Drawable? = null
    private var tintedIcon: TintedDrawable? = null
    private var darkWallpaper: Boolean? = null

    override val label: CharSequence = SpannableStringBuilder().append(labelText, RelativeSizeSpan(0.8f), 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ScrollbarSection) {
            return false
        }
        // Equality uses only the key, so sections with the same key are equal whatever their icon
        // or label.
        return key == other.key
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + key.hashCode()
    }

    fun getIconForWallpaper(context: Context, dark: Boolean): Drawable? {
        // darkWallpaper starts null, so the first call always builds the tinted icon.
        if (darkWallpaper != dark) {
            darkWallpaper = dark
            val color = ContextCompat.getColor(context, if (dark) R.color.on_wallpaper_dark else R.color.on_wallpaper_light)
            TintedDrawable(DrawableUtils.Tinter.tint(icon, color)).also {
                it.attach(context)
                tintedIcon = it
            }
        }
        return tintedIcon?.drawable
    }

    fun getIconForResource(resId: Int): Drawable? {
        if (lastResId == null || lastResId != resId) {
            lastResId = resId
            cachedResIcon = DrawableUtils.Tinter.tint(badgeIcon, resId)
        }
        return cachedResIcon
    }

    companion object
}
