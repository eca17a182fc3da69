package app.weather

import dralalio.launcher.core.LauncherContext

/**
 * A source of home-screen tiles ([HomeScreen] asks each one): the items it shows ([visibleRecords]) and the tile of
 * each ([createItem]).
 */
abstract class BaseSuggestionsController(private val app: LauncherContext, private val screen: HomeScreen) {

    fun host(): LauncherContext = app

    fun homeScreen(): HomeScreen = screen

    /**
     * An empty list, for sources with nothing to suggest.
     */
    fun emptySuggestions(): List<AppUsageRecord> = emptyList()

    /**
     * CategoryHsi takes a tile's rank from its position in this list.
     */
    abstract fun visibleRecords(): List<AppUsageRecord>

    /** The tile of [usage], null if this source does not show it. */
    abstract fun createItem(usage: AppUsageRecord): BaseItem?

    /** [changed] items were changed (label, icon): the source takes their new state. */
    open fun updateItems(changed: List<AppUsageRecord>) {}

    /** The list [category] changed. */
    open fun onCategoryChanged(category: Int) {}
}
