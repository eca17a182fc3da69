package app.weather

import android.widget.ImageView
import dralalio.launcher.core.LauncherContext

class DrawableItem(sk: LauncherContext, fefsfx: Placement, i: Int, private val drawableRes: Int, b4b: AppUsageRecord) : BaseItem(sk, 25, fefsfx, i, b4b) {

    private var cachedDrawable: TintedDrawable? = null
    private var lastState = false

    override fun bindTile(m: HomeTileAdapter.TileViewHolder) {
        super.bindTile(m)
        val tile = m as ActionEntry
        val view: ImageView = tile.iconView

        // The cached drawable depends on the theme, so drop it when dark mode changes
        if (lastState != ThemeUtils.isDark(view.context)) {
            lastState = ThemeUtils.isDark(view.context)
            cachedDrawable = null
        }

        val d = cachedDrawable ?:
                TintedDrawable(view.context.getDrawable(drawableRes)!!).apply {
                    tintColor = view.context.resolveAttributeData(android.R.attr.textColorPrimary)
                    cachedDrawable = this
                }
        tile.tryBindIcon(d.drawable)
    }
}
