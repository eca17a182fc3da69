package common

import app.weather.AppUsageRecord

/** Listens to the changes of the launcher's item lists [lists] (e.g. 4 the favourites, 9 the dock). */
abstract class ItemListListener(vararg val lists: Int) {
    /** List [list] now holds [items] (before: [previous]); [added] and [removed] are the difference. */
    abstract fun onItemsChanged(list: Int, items: List<AppUsageRecord>, previous: List<AppUsageRecord>,
                                added: Collection<AppUsageRecord>, removed: Collection<AppUsageRecord>)

    abstract fun onItemAdded(list: Int, item: AppUsageRecord)

    abstract fun onItemRemoved(list: Int, item: AppUsageRecord)

    /**
     * All three lists arrive together once they are loaded, in the caller's order.
     */
    abstract fun onListsLoaded(first: List<AppUsageRecord>, second: List<AppUsageRecord>, third: List<AppUsageRecord>)

    /**
     * Every list is emptied at once, with no per-item calls.
     */
    abstract fun onListsCleared()
}
