/*
 * Abstract screen for choosing app usage records, where every given record starts out selected.
 * Selection changes pass through setItemSelected and notifySelectionChanged, and subclasses
 * receive the current list through onSelectionChanged on the first update, on each view bind and
 * on each selection update. updateHsiListAndScrollbarAsync copies the selection and groups, builds
 * the rows and sections on Dispatchers.Default, then applies them to the view. swapItems keeps the
 * visible order and the selection order in step when two selected app rows are moved.
 */
package b

import android.view.View
import app.weather.AppItem
import app.weather.AppUsageRecord
import app.weather.ItemSelection
import app.weather.ListItem
import app.weather.ScreenConfig
import app.weather.SpacerItem
import app.weather.TintedDrawable
import app.weather.TitleState
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.DrawableSection
import dralalio.launcher.scrollbar.SectionManager
import dralalio.launcher.scrollbar.SectionType
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class SelectItemInfoScreen(app: LauncherContext, cfg: ScreenConfig, items: List<AppUsageRecord>, private val selectable: Boolean, private val singleSelect: Boolean = false) :
    BaseInfoScreen(app, cfg, arrayOf(4, 9)), ItemSelection
{

    companion object

    /**
     *  Sorting rules are as follows:
     *    - Sort by priority descending
     *    - Sort by order descending
     *    - Sort by label ascending
     *    - Sort by sort key index descending
     * **/
    private object SelectableItemComparator : Comparator<AppUsageRecord>
    {
        /**
         * The parameters come in as (b, a), so each a-minus-b difference puts the larger value
         * first: with priorities 1 and 3, compare returns 2 and the priority-3 record sorts ahead.
         */
        override fun compare(b: AppUsageRecord, a: AppUsageRecord): Int
        {
            (a.priority - b.priority).let { if (it != 0) return it }
            (a.order - b.order).let { if (it != 0) return it }
            b.label.toString().compareTo(a.label.toString()).let { if (it != 0) return it }
            return a.sortKey.compareTo(b.sortKey)
        }
    }

    // Returns at most eight items, sorted with SelectableItemComparator
    protected open fun sortItems(items: List<AppUsageRecord>): List<AppUsageRecord> = ArrayList(items).apply { sortWith(SelectableItemComparator) }.take(8)

    // Set to the selected count after each list rebuild, so it counts the selected rows that come
    // before the rest.
    var scrollPosition = 0
        private set
    private var initialized: Boolean = false
    private var isExpanded : Boolean = false

    private val allItems: List<AppUsageRecord> = items
    // A copy of items, not a shared reference, so selection edits leave allItems unchanged.
    val selectedItems: MutableList<AppUsageRecord> = ArrayList(items)
    open val sortable : Boolean = true
    open val itemGroups: List<ListItem> = emptyList()
    override val toolbarIcon = TintedDrawable(context, R.drawable.ic_done_24dp)
    private val selectedSection = DrawableSection( getTintedDrawable(context, R.drawable.ic_done_24dp), app.context.getString(R.string.section_current_selection), SectionType.SELECTED)
    private val suggestionsSection = DrawableSection(getTintedDrawable(context, R.drawable.ic_light_bulb_24dp), app.context.getString(R.string.add_favorites_suggestions_title), SectionType.SUGGESTIONS)
    open fun canSelect(item: AppUsageRecord) = true


    // The first call only marks the screen initialized, reports the current selection and returns
    // false; every later call defers to the base class.
    override fun consumeInitialUpdate(): Boolean
    {
        if(!initialized)
        {
            initialized = true
            onSelectionChanged(selectedItems)
            return false
        } else {
            return super.consumeInitialUpdate()
        }
    }

    override fun onViewBound(view: View?)
    {
        super.onViewBound(view)
        onSelectionChanged(selectedItems)
    }

    override fun swapItems(from: Int, to: Int): Boolean
    {
        if(selectable)
        {
            // Attempt to cast to AppItem immediately after retrieving the items from listItems
            val firstAppItem = (listItems[from] as? AppItem) ?: return false
            // Spacers and section headers are not AppItem rows, so a move onto or from them is
            // refused.
            val secondAppItem = (listItems[to] as? AppItem) ?: return false

            // Find the positions of both shortcuts in selectedItems
            val index1 = selectedItems.indexOf(firstAppItem.record)
            // indexOf returns -1 for an unselected record, but the indices are only used once both
            // records are confirmed to be in the selection.
            val index2 = selectedItems.indexOf(secondAppItem.record)

            // Swap only if both shortcuts are selected
            if (selectedItems.contains(firstAppItem.record) && selectedItems.contains(secondAppItem.record))
            {
                // Swap in both listItems and selectedItems
                Collections.swap(listItems, from, to)
                Collections.swap(selectedItems, index1, index2)

                // Notify the adapter of the change in item positions
                adapter.notifyItemMoved(from, to)
                return true
            }
            else
            {
                return false
            }
        }
        return false
    }
    open fun isExpanded(): Boolean = isExpanded


    // The selected count is passed both as the plural quantity and as the format argument, so the
    // title shows the number.
    override val titleState get() = selectedItems.size.let { TitleState(title = context.resources.getQuantityString(R.plurals.select_apps, it, it)) }

    override fun isItemSelected(item: AppUsageRecord): Boolean = item in selectedItems

    override fun onSelectionUpdated() = onSelectionChanged(selectedItems)

    override fun setItemSelected(item: AppUsageRecord, selected: Boolean)
    {
        if (selected)
        {
            // In single-select mode the list is cleared first, so choosing the item that is
            // already selected clears it and then re-adds it, and notifies again.
            if(singleSelect) selectedItems.clear()
            if (!selectedItems.contains(item))
            {
                selectedItems.add(item)
                notifySelectionChanged()
            }
        }
        else
        {
            // Deselecting is ignored in single-select mode, so the chosen item stays selected
            // until another one replaces it.
            if(!singleSelect && selectedItems.remove(item)) notifySelectionChanged()
        }
    }

    abstract fun onSelectionChanged(selected: List<AppUsageRecord>)

    override suspend fun updateHsiListAndScrollbarAsync()
    {
        // Copies are made so that the background block works on fixed lists while selectedItems
        // may still change on the calling side.
        val selected = ArrayList(selectedItems)
        val groups = ArrayList(itemGroups)

        // Perform the list update in the background
        val (sectionManager, position) = withContext(Dispatchers.Default) {
            val sectionManager = SectionManager(launcher)
            sectionManager.addItem(SpacerItem(launcher, launcher.insetsHelper.toolbarHeight()))
            if (sortable)
            {
                // Selected items come first; with nothing selected, suggestions are shown instead
                if (selected.isNotEmpty())
                {
                    sectionManager.addSection(selectedSection, selected, selectable)
                }
                else
                {
                    sectionManager.addSection(suggestionsSection, sortItems(allItems), selectable)
                }

                // The remaining items follow in their groups
                val remainingItems = allItems - selected
                // Example: with A, B and C in allItems and B selected, only A and C are placed
                // into groups.
                if (remainingItems.isNotEmpty()) sectionManager.addGroups(remainingItems, groups, singleSelect)
            }
            else
            {
                sectionManager.addItems(allItems, singleSelect)
            }
            // The selected count travels out with the manager because the scroll position is set
            // only after the view update.
            sectionManager to selected.size
        }

        // Update the items and scrollbar in the view
        updateItems(sectionManager.items)
        updateSections(sectionManager.sectionsIfReady)
        scrollPosition = position
    }
}
