/*
 * Wraps a fixed Intent as a grid item that is left out of scrollbar sections and, when clicked,
 * hands that Intent to the launcher's sesame component.
 */
package dralalio.launcher.sesame

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.weather.GridWidgetItem
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * Item that starts the given [intent] when launched.
 */
class LaunchIntentItem constructor(
    launcher: LauncherContext,
    private val intent: Intent
) : GridWidgetItem(launcher, 10) {
    override var scrollbarSection: ScrollbarSection = ScrollbarSection.noneSection

    override fun onClick(launcher: LauncherContext, view: View?, anchor: ListItem, bundle: Bundle?) {
        // The view, anchor and bundle are ignored, so every click launches the same Intent given
        // at construction.
        launcher.sesame.launchIntent(intent)
    }
}
