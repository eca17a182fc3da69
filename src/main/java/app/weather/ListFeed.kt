package app.weather

import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An ordered list of items (favourites, most used, hidden apps); each change is saved and told to the host. */
class ListFeed(feedHost: FeedHost, core: LauncherCore, rank: Int, feedType: Int) :
    BaseFeed(feedHost, core, rank, feedType) {

    private var items: List<AppUsageRecord> = emptyList()

    override fun getItems(): List<AppUsageRecord> = items

    override fun setInitialItems(items: List<AppUsageRecord>) {
        this.items = items.distinct()
    }

    override fun hasCurrentItem(): Boolean = items.isNotEmpty()

    operator fun contains(item: AppUsageRecord): Boolean = item in items

    fun containsItem(item: AppUsageRecord): Boolean = item in items

    fun addItem(item: AppUsageRecord) = add(item)

    fun removeItem(item: AppUsageRecord) = remove(item)

    /** The list becomes [newItems], in their order. */
    fun setItems(newItems: List<AppUsageRecord>) {
        val before = items
        val after = newItems.distinct()
        if (after == before) return
        items = after
        save()
        feedHost.onFeedChanged(this, after - before.toSet(), before - after.toSet(), before)
    }

    fun add(item: AppUsageRecord, index: Int = items.size) {
        if (item in items) return
        setItems(items.toMutableList().apply { add(index.coerceIn(0, size), item) })
    }

    fun remove(item: AppUsageRecord) {
        if (item !in items) return
        setItems(items - item)
    }

    fun move(from: Int, to: Int) {
        if (from !in items.indices || to !in items.indices) return
        setItems(items.toMutableList().apply { add(to, removeAt(from)) })
    }

    override fun onItemsRemoved(removedItems: List<AppUsageRecord>, animate: Boolean) {
        if (removedItems.any { it in items }) setItems(items - removedItems.toSet())
    }

    override fun onItemsChanged(changedItems: List<AppUsageRecord>) {
        val before = items
        if (changedItems.any { it in before }) feedHost.onFeedChanged(this, emptyList(), emptyList(), before)
    }

    private fun save() {
        val saved = items
        core.launch {
            try {
                withContext(Dispatchers.IO) { core.database.appEvents.insertAll(feedId, feedType, saved) }
            } catch (e: Exception) {
                logError(e)
            }
        }
    }
}
