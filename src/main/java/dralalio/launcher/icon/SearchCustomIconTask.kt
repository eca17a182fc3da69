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
    private val sources: List<IconCategory>,
    private val icons: List<CustomIconHolder>,
    private val filterName: String?,
    private val rawQuery: String?,
    private val normalizer: SearchKeyNormalizer
) {

    class SearchResult(
        val items: List<CustomIconHolder>,
        val query: String
    )

    init {
        context.launch {
            val result = withContext(Dispatchers.Default) { search() }
            owner.applySearchResult(result)
        }
    }

    private fun search(): SearchResult {
        if (rawQuery.isNullOrEmpty()) return SearchResult(mutableListOf(), "")

        val query = normalizer.toSearchKey(rawQuery, addSortKey = false).lowercase(Locale.getDefault())
        val items = filterIcons(filterName, query, icons, sources)
        return SearchResult(items, query)
    }

    private fun filterIcons(
        filterName: String?,
        query: String,
        icons: List<CustomIconHolder>,
        sources: List<IconCategory>
    ): MutableList<CustomIconHolder> {

        val scored = mutableListOf<SearchMatch>()

        if (query.isNotEmpty()) {
            // A query that extends the previous one only narrows the previous results.
            if (!filterName.isNullOrEmpty() && query.contains(filterName)) {
                for (item in icons) {
                    val pos = item.item.entryName.indexOf(query)
                    if (pos != -1) {
                        scored.add(SearchMatch(item, pos))
                    }
                }
            } else if (sources.isNotEmpty()) {
                for (res in sources[0].getIcons()) {
                    val pos = res.entryName.indexOf(query)
                    if (pos != -1) {
                        scored.add(SearchMatch(CustomIconHolder(context, owner, res), pos))
                    }
                }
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
            return o1.position - o2.position
        }
    }
}
