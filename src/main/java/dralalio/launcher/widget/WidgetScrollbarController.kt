/*
 * A grid entry with no scrollbar section that, when clicked, opens the widget preview screen for
 * its usage record.
 */
package dralalio.launcher.widget

import android.os.Bundle
import android.view.View
import app.weather.AppUsageRecord
import app.weather.GridWidgetItem
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * Grid entry that opens the widget preview screen for its record when clicked.
 */
class WidgetScrollbarController(
    launcher: LauncherContext,
    private val host: AppUsageRecord
) : GridWidgetItem(launcher, 11) {
    /**
     * The section is fixed to none unless a subclass assigns it, since only subclasses can set it.
     */
    override var scrollbarSection: ScrollbarSection = ScrollbarSection.noneSection
        protected set

    override fun onClick(launcher: LauncherContext, view: View?, item: ListItem, savedInstanceState: Bundle?) {
        PrimaryWidgetPreviewScreen.showPreview(launcher, host)
    }
}
