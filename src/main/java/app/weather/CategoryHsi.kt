package app.weather

import dralalio.launcher.core.LauncherContext

/** The tiles of one of the launcher's lists on the home screen, in the list's order, at [placement]. */
abstract class CategoryHsi(
    app: LauncherContext,
    screen: HomeScreen,
    private val placement: Placement,
    private val viewType: Int,
) : BaseSuggestionsController(app, screen) {

    override fun createItem(usage: AppUsageRecord): BaseItem? {
        // The rank is the position among visible items, so it shifts when an earlier one is
        // hidden; an item not shown gets no tile.
        val index = visibleRecords().indexOf(usage)
        return if (index < 0) null else BaseItem(host(), viewType, placement, index, usage)
    }
}

/** The favourites: the apps the user pinned to the home screen (an uninstalled one keeps its place, unseen). */
class AppsHsi(app: LauncherContext, screen: HomeScreen) : CategoryHsi(app, screen, Placement.PINNED, 0) {
    /**
     * A disabled favourite stays in the list, keeping its place, but gets no tile.
     */
    override fun visibleRecords(): List<AppUsageRecord> = host().categories.getFavorites().getItems().filter { it.isEnabled }
}

/** The most used apps that are not favourites already. */
class ShortcutHsi(app: LauncherContext, screen: HomeScreen) : CategoryHsi(app, screen, Placement.MOST_USED, 0) {
    override fun visibleRecords(): List<AppUsageRecord> {
        val favorites = host().categories.getFavorites()
        // An item both favourite and most used shows once, among the favourites.
        return host().categories.getMostUsedCategory().getItems().filter { it.isEnabled && it !in favorites }
    }
}

/** The widgets the user placed on the home screen. */
class AppWidgetHsi(app: LauncherContext, screen: HomeScreen) : CategoryHsi(app, screen, Placement.WIDGET, 18) {
    /**
     * Widgets are shown without the enabled filter the app lists apply.
     */
    override fun visibleRecords(): List<AppUsageRecord> = host().categories.getCategories()[Categories.WIDGETS].getItems()
}
