package common

import android.view.View
import app.weather.AppItem
import app.weather.AppUsageRecord
import app.weather.HomeScreen
import app.weather.ListItem
import app.weather.Screen
import app.weather.ScreenConfig
import app.weather.SearchKeyNormalizer
import app.weather.SpacerItem
import app.weather.TitleState
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The search: the apps whose label holds the text typed in the toolbar, those that start with it first. Submitting
 * opens the first one.
 */
class SearchScreen(launcher: LauncherContext, home: HomeScreen) :
    Screen(launcher, ScreenConfig.SEARCH, arrayOf(1), home) {

    private val normalizer = SearchKeyNormalizer(launcher)
    private var query = ""

    override val titleState: TitleState get() = TitleState(query, isEditable = true)

    override fun onEnter() {
        super.onEnter()
        // Registered only while shown, so item changes re-run the search; onExit removes it again.
        launcher.navigator.registerListener(this)
        search()
    }

    override fun onExit() {
        super.onExit()
        launcher.navigator.unregisterListener(this)
    }

    override fun onItemsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
        // Changes while hidden are dropped; onEnter searches anew anyway.
        if (isShown()) search()
    }

    fun updateQuery(query: String) {
        // The same text again starts no second search.
        if (query == this.query) return
        this.query = query
        search()
    }

    /** Opens the first result from [view]; nothing when there is none. */
    fun openFirstResult(view: View) {
        val first = items.firstOrNull { it is AppItem } as? AppItem ?: return
        launcher.eventLogger.logSearch(query)
        first.record.onClick(launcher, view, first, null)
    }

    private fun search() {
        // The query, the apps and the hidden set are captured on the calling thread before the
        // coroutine runs.
        val query = query
        val apps: List<AppUsageRecord> = launcher.homeGrid.getVisibleApps()
        val hidden = launcher.categories.getHidden().getItems().toSet()
        scope.launch {
            val key = normalizer.toSearchKey(query, false)
            val results = withContext(Dispatchers.Default) {
                // A blank query gives no apps, only the spacer row.
                if (query.isBlank()) {
                    emptyList()
                } else {
                    apps.asSequence()
                        .filter { it.isLaunchable && !it.isHidden() && it !in hidden }
                        .map { it to normalizer.toSearchKey(it.label, false) }
                        .filter { (_, label) -> label.contains(key) }
                        .sortedWith(compareBy<Pair<AppUsageRecord, String>> { (_, label) -> !label.startsWith(key) }
                            .thenBy { (record, _) -> record.sortKey })
                        .map { (record, _) -> record }
                        .toList()
                }
            }
            // A search started for an older query is dropped, so a slow result never overwrites a
            // newer one.
            if (query != this@SearchScreen.query) return@launch
            // The results start below the search bar.
            updateItems(listOf<ListItem>(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight())) +
                results.map { AppItem(launcher, 0, it, section = ScrollbarSection.noneSection) })
        }
    }
}
