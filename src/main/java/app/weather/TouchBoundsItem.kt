package app.weather

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

class TouchBoundsItem(app: LauncherContext, item: AppUsageRecord) : AppItem(app, 26, item) {
    override fun bindTile(tile: HomeTileAdapter.TileViewHolder) {
        require(tile is HomeTileAdapter.SecondaryButtonTile)

        val shown = record in launcher.categories.getHidden()

        tile.touchBounds.visibility = if (shown) View.VISIBLE else View.GONE
        tile.buttonIcon.visibility = if (shown) View.VISIBLE else View.GONE

        super.bindTile(tile)
    }

    override fun onTouchBoundsClick(tile: HomeTileAdapter.TileViewHolder, view: View) = when (view.id) {
        R.id.button_touch_bounds -> launcher.categories.getHidden().remove(record)
        else -> super.onTouchBoundsClick(tile, view)
    }
}
