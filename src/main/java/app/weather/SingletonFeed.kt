package app.weather

import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingletonFeed(
    feedHost: FeedHost,
    core: LauncherCore,
    rank: Int,
    feedType: Int
) : BaseFeed(feedHost, core, rank, feedType) {
    var currentItem: AppUsageRecord? = null
    private val listeners: MutableList<FeedListener> = ArrayList()

    override fun setInitialItems(items: List<AppUsageRecord>) {
        check(items.size == 1)
        if (currentItem == null) {
            replaceItem(items.first())
        }
    }

    override fun getItems(): List<AppUsageRecord> = listOfNotNull(currentItem)

    override fun hasCurrentItem(): Boolean {
        return currentItem != null
    }

    fun addListener(listener: FeedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: FeedListener) {
        listeners.remove(listener)
    }

    fun replaceItem(item: AppUsageRecord?) {
        if (currentItem == item) return
        val prevItem = currentItem
        if (item != null) {
            item.prepare()
        }
        currentItem = item

        listeners.forEach { it.onFeedChanged(feedId, prevItem, item) }

        val savedItem = currentItem
        core.launch { saveFeed(savedItem) }
    }

    private suspend fun saveFeed(item: AppUsageRecord?): Unit = withContext(Dispatchers.IO) {
        try {
            core.database.appEvents.insert(feedId, feedType, item)
        } catch (e: Exception) {
            logError(e)
        }
    }

    override fun onItemsRemoved(removedItems: List<AppUsageRecord>, animate: Boolean) {
        val item = currentItem
        if (item != null && removedItems.contains(item)) {
            replaceItem(null)
        }
    }

    override fun onItemsChanged(changedItems: List<AppUsageRecord>) {
        check(changedItems.size == 1)
        replaceItem(changedItems.first())
    }

    interface FeedListener {
        fun onFeedChanged(feedRank: Int, old: AppUsageRecord?, new: AppUsageRecord?)
    }
}
