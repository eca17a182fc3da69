package app.weather

import common.ItemListListener
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher's lists of items by their number (the Feed table's id): favourites, most used, home widgets, hidden
 * apps. They are read once the launcher's items are known; their changes go to the screens through the navigator.
 */
class Categories(private val launcher: LauncherContext) : FeedHost, GridListener {
    private val feeds = List(COUNT) { ListFeed(this, launcher, it, 0) }
    private val loaded = CompletableDeferred<Unit>()
    private val widgetSlots = WidgetSlots(this, launcher)
    private val listListeners = ArrayList<ItemListListener>()

    init {
        launcher.navigator.registerListener(this)
        load()
    }

    fun getCategories(): List<ListFeed> = feeds

    fun getFavorites(): ListFeed = feeds[FAVORITES]

    fun getMostUsedCategory(): ListFeed = feeds[MOST_USED]

    fun getHidden(): ListFeed = feeds[HIDDEN]

    /** [listener] hears of the changes of the lists it names ([ItemListListener.lists]). */
    fun addListener(listener: ItemListListener) {
        if (listener !in listListeners) listListeners.add(listener)
    }

    /** The lists of one item: the home screen's widget. */
    fun getWidgetSlots(): WidgetSlots = widgetSlots

    private fun load() {
        launcher.launch {
            val saved: List<List<IconRecord>> =
                withContext(Dispatchers.IO) { feeds.map { launcher.database.appEvents.queryList(it.feedId, 0) } }
            val all: List<AppUsageRecord> = launcher.homeGrid.getItems()
            val byKey = all.associateBy { it.iconRecord }
            feeds.forEachIndexed { i, feed ->
                feed.setInitialItems(saved[i].mapNotNull { byKey[it] })
                launcher.navigator.onCategoryUpdated(i, feed.getItems(), emptyList(), emptyList(), feed.getItems())
            }
            loaded.complete(Unit)
        }
    }

    /** A bundle of Sesame's items that goes with one of the launcher's items: a [leadItem] and its [members]. */
    class Bundle(private val lead: AppUsageRecord?, private val items: List<AppUsageRecord>) {
        fun leadItem(): AppUsageRecord? = lead

        fun members(): List<AppUsageRecord>? = items
    }

    /** The bundle led by Sesame's own shortcut to the app of the item [key]; null if Sesame has none. */
    fun findGroup(key: IconRecord, create: Boolean): Bundle? {
        val item = launcher.homeGrid.findItem(key, false) ?: return null
        return launcher.sesame.getAppShortcut(item.config.packageName)?.let { Bundle(it, listOf(it)) }
    }

    /** The bundle of Sesame's recent shortcuts of [item]'s app; null if there are none. */
    fun findCluster(item: AppUsageRecord, create: Boolean): Bundle? {
        val shortcuts = launcher.sesame.getAppShortcuts(item.config.packageName)
        return if (shortcuts.isEmpty()) null else Bundle(null, shortcuts)
    }

    /** Waits until the lists are read from the database. */
    suspend fun awaitLoaded() = loaded.await()

    override fun onFeedChanged(feed: BaseFeed, added: List<AppUsageRecord>, removed: List<AppUsageRecord>, before: List<AppUsageRecord>) {
        launcher.navigator.onCategoryUpdated(feed.feedId, added, removed, before, feed.getItems())
        listListeners.filter { feed.feedId in it.lists }
            .forEach { it.onItemsChanged(feed.feedId, feed.getItems(), before, added, removed) }
    }

    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, updated: List<AppUsageRecord>) {
        feeds.forEach {
            if (removed.isNotEmpty()) it.onItemsRemoved(removed, true)
            if (updated.isNotEmpty()) it.onItemsChanged(updated)
        }
    }

    companion object {
        const val ALL = 1
        const val FAVORITES = 4
        const val MOST_USED = 6
        const val WIDGETS = 7
        const val LEISURE = 8
        const val HIDDEN = 9
        private const val COUNT = 10
    }
}
