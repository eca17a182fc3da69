/*
 * Base RecyclerView adapter that keeps its items in a SortedList, whose callback orders and diffs
 * them through SortableItem and forwards each insert, remove, move and change to the matching
 * notify call. An item's type doubles as a layout resource id: getItemViewType returns it, and
 * onCreateViewHolder inflates that layout and hands the view to the subclass's createViewHolder.
 * The click helpers look up the item at the holder's current adapter position when the event
 * fires, not when the view was bound.
 */
package app.weather

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

abstract class ItemAdapter<Item : ItemAdapter.SortableItem<Item>, ViewHolder : ItemAdapter.ItemViewHolder<Item>>(
    itemClass: Class<Item>,
    initialItems: List<Item> = emptyList(),
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * When null, inflation falls back to the parent's context, so subclasses override this only to
     * use a different one.
     */
    open val context: Context? = null

    interface SortableItem<Item> : Comparable<Item> {
        /**
         * The returned value is passed straight to the inflater as a layout resource id, so it
         * must name a real layout.
         */
        fun getItemType(): Int

        override fun compareTo(other: Item): Int

        /**
         * SortedList uses this identity check to update an existing entry instead of inserting a
         * duplicate one.
         */
        fun isSameItem(other: Item): Boolean

        fun isContentSame(other: Item): Boolean
    }

    val items = ItemList(itemClass, ItemListCallback())

    init {
        if (initialItems.isNotEmpty()) {
            items.addAll(initialItems)
        }
    }

    fun <T> bindClickListener(holder: ViewHolder, view: View, onAction: (View, T) -> Unit) {
        view.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onAction(view, items[position] as T)
            }
        }
    }

    fun <T> bindLongClickListener(holder: ViewHolder, view: View, onAction: ActionHandler<View, in T, Boolean>) {
        view.setOnLongClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onAction(view, items[position] as T)
            } else {
                // Returns false, so the long click is not consumed when the holder has no item.
                false
            }
        }
    }

    final override fun getItemCount() = items.size()

    final override fun getItemViewType(position: Int) = items[position].getItemType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createViewHolder(LayoutInflater.from(context ?: parent.context).inflate(viewType, parent, false), viewType)
    }

    final override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bindItem(items[position])
    }

    protected abstract fun createViewHolder(view: View, viewType: Int): ViewHolder

    class ItemList<T>(clazz: Class<T>, callback: SortedList.Callback<T>) : SortedList<T>(clazz, callback), Iterable<T> {
        override fun iterator(): Iterator<T> = ItemListIterator(this)
    }

    private class ItemListIterator<out T>(private val list: ItemList<T>) : Iterator<T> {
        private var position = 0

        /**
         * Size is read fresh on each check, and next reads by index, so iteration walks indices 0
         * until size().
         */
        override fun hasNext() = position < list.size()

        override fun next() = list[position++]
    }

    // Compares items through SortableItem and forwards list changes to the adapter.
    inner class ItemListCallback : SortedList.Callback<Item>() {
        override fun areItemsTheSame(left: Item, right: Item) = left.isSameItem(right)

        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem.isContentSame(newItem)

        override fun compare(left: Item, right: Item) = left.compareTo(right)

        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)

        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)

        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)

        override fun onChanged(position: Int, count: Int) = notifyItemRangeChanged(position, count)
    }

    abstract class ItemViewHolder<Item>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindItem(item: Item)
    }
}
