/*
 * Shows a search screen over custom icons and passes icon loading, lookup and selection on to the
 * parent SelectCustomIconScreen. startSearch records the typed text for the title and starts a
 * SearchCustomIconTask. It gives that task the current results and the last applied query, so the
 * task can narrow them. The task filters in the background and calls applySearchResult, which
 * stores the matches and the normalized query and then shows them. onEnter raises the shared
 * loading flag. onExit clears that flag and both queries, so the first search after re-entry scans
 * the category again.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import app.weather.AppUsageRecord
import app.weather.Screen
import app.weather.ScreenConfig
import app.weather.SearchKeyNormalizer
import app.weather.SpacerItem
import app.weather.TitleState
import dralalio.launcher.core.LauncherContext

class CustomIconSearch(
    context: LauncherContext,
    private val iconScreen: SelectCustomIconScreen
) : Screen(context, ScreenConfig.CUSTOM_ICON_SEARCH, emptyArray(), iconScreen),
    IconProvider {

    private val normalizer = SearchKeyNormalizer(context)

    /**
     * Holders now on screen, handed to the next task as the base to narrow.
     */
    private var results: List<CustomIconHolder> = mutableListOf()
    /**
     * Raw typed text, set before any result arrives so the title shows it at once.
     */
    private var pendingQuery: String? = null
    /**
     * Normalized query of the last applied result; the task compares the new query against it to
     * decide whether to narrow.
     */
    private var lastQuery: String? = null

    private val loadingState = context.homeEvents.loadingState

    override suspend fun loadIcon(index: Int): Drawable? {
        return iconScreen.loadIcon(index)
    }

    override fun onExit() {
        super.onExit()
        loadingState.value = false
        pendingQuery = null
        lastQuery = null
    }

    override fun getIcon(index: Int): Drawable? {
        return iconScreen.getIcon(index)
    }

    fun applySearchResult(result: SearchCustomIconTask.SearchResult) {
        // Results that arrive after the screen is hidden are dropped, so a slow search cannot fill
        // a list nobody sees.
        if (isShown()) {
            lastQuery = result.query
            results = result.items
            // The toolbar-height spacer goes first so the top match is not covered by the toolbar.
            updateItems(listOf(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight())) + results)
            launcher.scrollbar.scrollToTop()
        }
    }
    override val titleState: TitleState get() {
        // Before any search the title is empty.
        return TitleState(pendingQuery ?: "", true)
    }

    fun onSelectionChanged(
        starred: List<AppUsageRecord>,
        selected: List<AppUsageRecord>,
        recent: List<AppUsageRecord>
    ) {
    }

    override fun selectItem(resource: IconResource) {
        iconScreen.selectItem(resource)
    }

    fun startSearch(query: String) {
        pendingQuery = query
        // Building the task starts it, because its init block launches the search, so no reference
        // needs to be kept.
        SearchCustomIconTask(
            launcher,
            this,
            iconScreen.hsiList,
            results,
            lastQuery,
            query,
            normalizer
        )
    }

    override fun onEnter() {
        super.onEnter()
        loadingState.value = true
        launcher.eventLogger.logScreenOpened("custom_icon_search")
    }
}
