package dralalio.launcher.sesame

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.weather.GridWidgetItem
import app.weather.ListItem
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.LauncherUtil

/**
 * Item that starts the given [intent] when launched.
 */
class LaunchIntentItem constructor(
    launcher: LauncherApplication2,
    private val intent: Intent
) : GridWidgetItem(launcher, 10) {
    private var scrollbarState: ScrollbarSection = ScrollbarSection.createDefault()

    override fun setScrollbarState(state: ScrollbarSection) {
        scrollbarState = state
    }

    override fun getScrollbarState(): ScrollbarSection = scrollbarState

    override fun launchIntent(launcher: LauncherApplication2, view: View, anchor: ListItem, bundle: Bundle?) {
        LauncherUtil.startIntent(launcher.appContext, intent)
    }
}
