/*
 * Runs one icon-name search per instance. The init block launches it, does the matching on
 * Dispatchers.Default and hands the result back to the owning CustomIconSearch. The query is
 * normalized and lowercased, then matched as a substring of each entryName. If it contains the
 * previous non-empty query, only the previous results are rescanned. Otherwise the first
 * category's icons are scanned and sorted by match position. The result carries the normalized
 * query so the owner can return it as lastQuery next time.
 */
package dralalio.launcher.icon

import app.weather.SearchKeyNormalizer
import dralalio.launcher.core.LauncherContext
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchCustomIconTask(
    private var context: LauncherContext,
    private val owner: CustomIconSearch,
    private val categories: List<IconCategory>,
    private val lastResults: List<CustomIconHolder>,
    private val lastQuery: String?,
    private val rawQuery: String?,
    private val normalizer: SearchKeyNormalizer
) {

    class SearchResult(
        val items: List<CustomIconHolder>,
        val query: String
    )

    init {
        context.launch {
            // The matching runs off the calling thread; the launched coroutine then resumes in its
            // own context before it calls the owner.
            val result = withContext(Dispatchers.Default) { search() }
            owner.applySearchResult(result)
        }
    }

    private fun search(): SearchResult {
        // A null or empty query yields no items and an empty query, which clears the list and
        // prevents narrowing on the next search.
        if (rawQuery.isNullOrEmpty()) return SearchResult(mutableListOf(), "")

        val query = normalizer.toSearchKey(rawQuery, addSortKey = false).lowercase(Locale.getDefault())
        val items = filterIcons(lastQuery, query, lastResults, categories)
        return SearchResult(items, query)
    }

    private fun filterIcons(
        lastQuery: String?,
        query: String,
        lastResults: List<CustomIconHolder>,
        categories: List<IconCategory>
    ): MutableList<CustomIconHolder> {

        val scored = mutableListOf<SearchMatch>()

        if (query.isNotEmpty()) {
            // A query that extends the previous one only narrows the previous results.
            if (!lastQuery.isNullOrEmpty() && query.contains(lastQuery)) {
                // Existing holders are reused and keep their earlier order; no new sort is applied
                // on this path.
                for (item in lastResults) {
                    val pos = item.item.entryName.indexOf(query)
                    if (pos != -1) {
                        scored.add(SearchMatch(item, pos))
                    }
                }
            } else if (categories.isNotEmpty()) {
                // Only the first category's icons are scanned here.
                for (res in categories[0].getIcons()) {
                    val pos = res.entryName.indexOf(query)
                    if (pos != -1) {
                        scored.add(SearchMatch(CustomIconHolder(context, owner, res), pos))
                    }
                }
                // Earlier matches come first: for "cam", "camera" at position 0 sorts before
                // "webcam" at position 3. sortWith is stable, so equal positions keep category
                // order.
                scored.sortWith(PositionComparator())
            }
        }
        val filtered = mutableListOf<CustomIconHolder>()
        for (e in scored) filtered.add(e.item)
        return filtered
    }

    class SearchMatch(
        val item: CustomIconHolder,
        val position: Int
    )

    inner class PositionComparator : Comparator<SearchMatch> {
        override fun compare(o1: SearchMatch, o2: SearchMatch): Int {
            // Positions are non-negative indexOf results, so the subtraction cannot overflow.
            return o1.position - o2.position
        }
    }
}
