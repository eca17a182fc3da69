package app.weather

import android.widget.ImageView
import dralalio.launcher.core.LauncherApplication2

class DrawableItem(sk: LauncherApplication2, fefsfx: Placement, i: Int, private val drawableRes: Int, b4b: AppUsageRecord) : BaseItem(sk, 25, fefsfx, i, b4b) {

    private var cachedDrawable: TintedDrawable? = null
    private var lastState = false

    override fun bind(m: HomeTileAdapter.TileViewHolder) {
        super.bind(m)
        val view = (m as HomeTileAdapter.IconTileViewHolder).iconView

        // The cached drawable depends on the theme, so drop it when dark mode changes
        if (lastState != launcher.settings.isDarkMode) {
            lastState = launcher.settings.isDarkMode
            cachedDrawable = null
        }

        val d = cachedDrawable ?:
                TintedDrawable(view.context.getDrawable(drawableRes)).apply {
                    applyContext(view.context)
                    cachedDrawable = this
                }
        view.setImageDrawable(d)
    }
}
