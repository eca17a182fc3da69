package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2

class TouchBoundsItem(app: LauncherApplication2, item: AppUsageRecord) : AppItem(app, 26, item) {
    override fun bindTile(tile: Tiles.Tile) {
        require(tile is Tiles.SecondaryButtonTile)

        val shown = config.isSuggestionsSection

        tile.touchBounds.visibility = if (shown) View.VISIBLE else View.GONE
        tile.buttonIcon.visibility = if (shown) View.VISIBLE else View.GONE

        super.bindTile(tile)
    }

    override fun onTouchBoundsClick(tile: Tiles.Tile, view: View) = when (view.id) {
        R.id.button_touch_bounds -> config.openTouchBounds(host)
        else -> super.onTouchBoundsClick(tile, view)
    }
}
