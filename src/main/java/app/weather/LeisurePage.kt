/*
 * Selection screen over the home grid's items: a new selection replaces the leisure category's
 * items and refreshes this screen.
 */
package app.weather

import b.SelectItemInfoScreen
import dralalio.launcher.core.LauncherContext

class LeisurePage(app: LauncherContext) : SelectItemInfoScreen(app, ScreenConfig.LEISURE, app.homeGrid.getItems(), true) {
    /**
     * Dispatches a settings launch event and reports the initial update as consumed.
     */
    override fun consumeInitialUpdate(): Boolean {
        launcher.homeEvents.dispatch(ActionEvent.LAUNCH_SETTINGS)
        return true
    }

    override fun onSelectionChanged(selection: List<AppUsageRecord>) {
        launcher.categories.getCategories()[Categories.LEISURE].setItems(selection)
        launcher.screens.refreshScreen(this)
    }
}
