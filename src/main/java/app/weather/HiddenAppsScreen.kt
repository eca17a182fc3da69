package app.weather

import b.SelectItemInfoScreen
import dralalio.launcher.core.LauncherContext

/** Picks the apps to hide from the app list and the search. */
class HiddenAppsScreen(launcher: LauncherContext) :
    SelectItemInfoScreen(launcher, ScreenConfig.BLACKLIST, launcher.homeGrid.getItems().filter { it: AppUsageRecord -> it.isLaunchable }, true) {

    init {
        // Preselects exactly the launchable items that are already hidden.
        selectedItems.retainAll(launcher.categories.getHidden().getItems())
    }

    override fun onSelectionChanged(selected: List<AppUsageRecord>) {
        // Each change replaces the whole hidden list with the selection.
        launcher.categories.getHidden().setItems(selected)
    }
}
