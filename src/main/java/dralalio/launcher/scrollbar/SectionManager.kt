package dralalio.launcher.scrollbar

import dralalio.launcher.core.LauncherContext
import common.ErrorReporter
import app.weather.AppItem
import app.weather.AppUsageRecord
import app.weather.CheckableHsi
import app.weather.ListItem
import common.SectionHeader
import kotlin.math.max

class SectionManager(private val state: LauncherContext, val items: MutableList<ListItem>) {
    val sections = ArrayList<SectionEntry>(30)
    private var lastSectionKey: ScrollbarSection? = null

    fun addItem(v: ListItem) {
        val section = v.section
        if ((lastSectionKey == null || lastSectionKey != section) && section !is NoneSection) {
            lastSectionKey = section
            val g = SectionEntry(section, items.size + 1)
            if (sections.contains(g)) {
                ErrorReporter.report(
                    IllegalStateException(
                        "Section $section already added. " +
                                "hsi: $v, lastSection: $lastSectionKey, " +
                                "lastHsi: ${items.last()} " +
                                "SectionsSize: ${sections.size}, " +
                                "hsiListSize: ${items.size}"
                    )
                )
            } else {
                sections.add(g)
                items.add(SectionHeader(state, section))
            }
        }
        items.add(v)
    }

    val sectionsIfReady: List<SectionEntry>
        get() = if (items.size < 6 || sections.size < 3) {
            emptyList()
        } else {
            sections
        }

    fun addHeaderSection(section: ScrollbarSection) {
        sections.add(SectionEntry(section, -1))
    }

    class SectionEntry(val key: ScrollbarSection, val index: Int) {
        val isHeader: Boolean
            get() = index == -1

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is SectionEntry) {
                return false
            }
            return key == other.key
        }

        override fun hashCode(): Int {
            return key.hashCode()
        }

        override fun toString(): String {
            return "BAnuyQWOdvc7clsK(PgLp2BSyfQ=$key)"
        }
    }

    constructor(state: LauncherContext, n: Int) : this(state, ArrayList<ListItem>(n + max(30, n)))

    constructor(state: LauncherContext) : this(state, 0)

    /** [records] under [section]; rows to pick from when [selectable]. */
    fun addSection(section: ScrollbarSection, records: List<AppUsageRecord>, selectable: Boolean) {
        records.forEach { addItem(rowFor(it, section, selectable, false)) }
    }

    /** [groups] rows, then [records] to pick under their letters (one of them when [singleSelect]). */
    fun addGroups(records: List<AppUsageRecord>, groups: List<ListItem>, singleSelect: Boolean) {
        groups.forEach { addItem(it) }
        addItems(records, singleSelect)
    }

    /** [records] to pick, sorted under their letters (one of them when [singleSelect]). */
    fun addItems(records: List<AppUsageRecord>, singleSelect: Boolean) {
        records.sortedBy { it.sortKey }.forEach { addItem(rowFor(it, it.section, true, singleSelect)) }
    }

    // A row under another section than the item's own (the suggestions, the current selection) has an id of its own.
    private fun rowFor(record: AppUsageRecord, section: ScrollbarSection, selectable: Boolean, single: Boolean): ListItem {
        val id = record.iconRecord.key.toLong() or if (section == record.section) 0L else section.key
        return if (selectable) CheckableHsi(state, record, section, single, id) else AppItem(state, 0, record, id, section)
    }

    companion object
}
