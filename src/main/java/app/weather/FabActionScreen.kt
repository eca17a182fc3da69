package app.weather

import androidx.core.content.edit
import b.SelectItemInfoScreen
import dralalio.launcher.core.LauncherContext

/** Picks the app that the FAB's tap or swipe ([key]) opens; [action] is the one picked so far. */
class FabActionScreen(launcher: LauncherContext, private val key: String, action: AppUsageRecord?) :
    SelectItemInfoScreen(launcher, ScreenConfig.SELECT_ITEM, launcher.homeGrid.getItems().filter { it: AppUsageRecord -> it.isLaunchable }, true, true) {

    init {
        // Only the current action stays selected, and nothing is selected when there is none.
        selectedItems.retainAll(listOfNotNull(action))
    }

    override fun onSelectionChanged(selected: List<AppUsageRecord>) {
        // An empty selection keeps the saved app.
        val item = selected.firstOrNull() ?: return
        // Saved as the item's packed key (id shl 3 or type).
        launcher.prefs.edit { putInt(key, item.iconRecord.key) }
    }
}
