/*
 * Binds a tile whose icon is one drawable resource, tinted with the theme's primary text color;
 * the tinted wrapper is cached across binds and rebuilt after the dark-mode state changes.
 */
package app.weather

import android.widget.ImageView
import dralalio.launcher.core.LauncherContext

class DrawableItem(launcher: LauncherContext, placement: Placement, index: Int, private val drawableRes: Int, record: AppUsageRecord) : BaseItem(launcher, 25, placement, index, record) {

    private var cachedDrawable: TintedDrawable? = null
    private var lastState = false

    override fun bindTile(holder: HomeTileAdapter.TileViewHolder) {
        super.bindTile(holder)
        val tile = holder as ActionEntry
        val view: ImageView = tile.iconView

        // The cached drawable depends on the theme, so drop it when dark mode changes
        if (lastState != ThemeUtils.isDark(view.context)) {
            lastState = ThemeUtils.isDark(view.context)
            cachedDrawable = null
        }

        // On a cache miss the drawable is loaded, tinted and stored, so later binds in the same
        // theme reuse it.
        val d = cachedDrawable ?:
                TintedDrawable(view.context.getDrawable(drawableRes)!!).apply {
                    tintColor = view.context.resolveAttributeData(android.R.attr.textColorPrimary)
                    cachedDrawable = this
                }
        tile.tryBindIcon(d.drawable)
    }
}
