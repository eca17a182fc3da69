package dralalio.launcher.widget

import android.os.Bundle
import android.view.View
import app.weather.AppUsageRecord
import app.weather.GridWidgetItem
import app.weather.ListItem
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * Grid entry that opens the widget preview screen for its record when clicked.
 */
class WidgetScrollbarController(
    launcher: LauncherApplication2,
    private val host: AppUsageRecord
) : GridWidgetItem(launcher, 11) {
    override var scrollbarSection: ScrollbarSection = ScrollbarSection.noneSection
        protected set

    override fun onClick(launcher: LauncherApplication2, view: View?, item: ListItem, savedInstanceState: Bundle?) {
        PrimaryWidgetPreviewScreen.showPreview(launcher, host)
    }
}
