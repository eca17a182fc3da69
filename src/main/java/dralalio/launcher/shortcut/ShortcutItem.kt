package dralalio.launcher.shortcut

import android.view.View

import app.weather.AppItem
import app.weather.AppUsageRecord
import app.weather.HomeTileAdapter

import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection

class ShortcutItem(
    app: LauncherApplication2,
    record: AppUsageRecord,
    section: ScrollbarSection,
) : AppItem(app, 0, record, section = section) {

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {

        getLauncher().getGridSettings().setTiles(
            tiles = getTiles(),
        )
        getLauncher().getBannerHelper().onClick()
    }
}
