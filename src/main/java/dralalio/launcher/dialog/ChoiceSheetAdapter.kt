/*
 * Adapts a list of choice sheet entries to views: message and subheader rows, positive buttons,
 * and checkable rows shown as checkbox, radio, switch or plain tile. Each entry's view type is a
 * layout resource id, which createViewHolder maps to a holder class. A click on a checkable row
 * never edits the entry; it adds a copy with the same id and the checked flag inverted, runs that
 * copy's action, then calls selectCallback. Button clicks run their action and then
 * dismissCallback. Icons load in the given coroutine scope and are cached on the entry, and
 * selectedIds reads back the itemId of every checked entry.
 */
package dralalio.launcher.dialog

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import app.weather.ItemAdapter
import app.weather.ItemModelAdapter

import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ChoiceSheetAdapter<ItemId : Any>(
        items: List<ChoiceSheetItem>,
        private val selectCallback: () -> Unit,
        private val dismissCallback: () -> Unit,
        private val scope: CoroutineScope)
    : ItemModelAdapter<ChoiceSheetAdapter.ChoiceSheetItem>(ChoiceSheetItem::class.java, items) {
    /**
     * Order and identity both come from the integer id: entries sort ascending by id, and two
     * entries are the same item when their ids match. Content is reported as always equal here, so
     * only subclasses that override isContentSame report changes.
     */
    abstract class ChoiceSheetItem(private val id: Int): ItemAdapter.SortableItem<ChoiceSheetItem> {
        fun id(): Int = id

        override fun compareTo(other: ChoiceSheetItem): Int = id - other.id

        override fun isSameItem(other: ChoiceSheetItem): Boolean = id == other.id

        override fun isContentSame(other: ChoiceSheetItem): Boolean = true
    }

    /**
     * The viewType doubles as the layout resource id that createViewHolder switches on.
     */
    open class MessageTile(private val title: CharSequence, id: Int, private val viewType: Int) : ChoiceSheetItem(id) {
        override fun getItemType(): Int = viewType

        fun title(): CharSequence = title
    }

    open class ButtonTile(title: CharSequence, id: Int, viewType: Int = R.layout.dialog_sheet_button_positive,
                     val action: ((View) -> Unit)?)
        : MessageTile(title, id, viewType)

    open class ChoiceSheetItemBase<out ItemId>(
            title: CharSequence,
            private val text: CharSequence?,
            val onLoadIcon: (suspend () -> Drawable?)?,
            protected val onAction: ((View, Boolean) -> Unit)?,
            id: Int,
            val itemId: ItemId,
            val isChecked: Boolean,
            viewType: Int,
            val isRadioButton: Boolean)
        : MessageTile(title, id, viewType) {
        /**
         * True by default only when there is no icon loader; loadIcon reads this flag to pick
         * between the cached drawable and a fresh load.
         */
        var isDismissOnClick: Boolean = onLoadIcon == null

        override fun isContentSame(other: ChoiceSheetItem): Boolean {
            // Throws IllegalArgumentException if the other entry is not a choice entry. Title and
            // text are not compared, so a change to only those counts as the same content;
            // onLoadIcon is compared by reference.
            require(other is ChoiceSheetItemBase<*>)
            return super.isContentSame(other) && isChecked == other.isChecked && onLoadIcon == other.onLoadIcon
        }

        private var drawable: Drawable? = null

        fun text(): CharSequence? = text

        fun icon(): Drawable? = drawable

        fun performAction(view: View) {
            onAction?.invoke(view, isChecked)
        }

        /**
         * Produces the toggled state, not a plain clone: a checked entry yields an unchecked copy
         * with the same id. The cached drawable and the dismiss flag carry over.
         */
        open fun copy(): ChoiceSheetItemBase<ItemId> = ChoiceSheetItemBase(title(), text, onLoadIcon, onAction, id(),
                itemId, !isChecked, getItemType(), isRadioButton).also {
            it.drawable = drawable
            it.isDismissOnClick = isDismissOnClick
        }

        fun setIcon(icon: Drawable?) {
            drawable = icon
        }
    }

    open inner class HeaderViewHolder<Item : MessageTile>(view: View) : BoundViewHolder<Item>(view) {
        protected val headerText = itemView.findViewById<TextView>(R.id.header_text_view)

        override fun onBind(item: Item) {
            headerText.text = item.title()
        }
    }

    open inner class ButtonViewHolder<Item : ButtonTile>(view: View) : HeaderViewHolder<Item>(view) {
        init {
            // Dismisses after the action even when action is null.
            bindClickListener<Item>(this, itemView) { view, item ->
                item.action?.invoke(view)
                dismissCallback()
            }
        }
    }

    open inner class ChoiceSheetViewHolder<Item : ChoiceSheetItemBase<ItemId>>(view: View)
        : HeaderViewHolder<Item>(view) {
        /**
         * Holds the pending icon load, so that binding this reused holder to another entry cancels
         * it before the old icon lands in the view.
         */
        private var iconJob: Job? = null

        private val checkBox: CompoundButton? = itemView.findViewById(R.id.compound_button)
        private val secondaryText = itemView.findViewById<TextView>(R.id.secondary_text_view)
        private val iconView: ImageView? = itemView.findViewById(R.id.icon_image_view)

        init {
            bindClickListener<Item>(this, itemView) { view, model ->
                if (model.isRadioButton) {
                    // Toggle the clicked item together with the ones currently checked
                    if (!model.isChecked) {
                        // Acts only when the clicked radio is unchecked. It copies every radio
                        // entry that is checked or is the clicked one, flipping each, so the old
                        // choice becomes unchecked and the clicked one checked. Each copy's action
                        // gets its new state. Clicking an already checked radio changes nothing,
                        // but selectCallback still runs.
                        items.addAll(items.mapNotNull {
                            (it as? ChoiceSheetItemBase<ItemId>)?.let { item ->
                                if (item.isRadioButton && (item.isChecked || item == model))
                                    item.copy().also { copy -> copy.performAction(view) } else null
                            }
                        })
                    }
                } else {
                    // Non-radio rows toggle on their own. The flipped copy keeps the id, so
                    // isSameItem matches it to the entry it stands for.
                    items.add(model.copy().also { it.performAction(view) })
                }

                selectCallback()
            }
        }

        override fun onBind(item: Item) {
            super.onBind(item)
            checkBox?.isChecked = item.isChecked

            secondaryText.apply {
                val localText = item.text()
                // Null or empty secondary text sets GONE, so the row takes no space for it.
                if (!localText.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    text = localText
                } else {
                    visibility = View.GONE
                }
            }

            iconView?.let { loadIcon(item, it) }
        }

        private fun loadIcon(item: Item, view: ImageView) {
            iconJob?.let {
                it.cancel()
                iconJob = null
            }

            // The icon view is hidden entirely when the entry has no loader.
            view.visibility = if (item.onLoadIcon == null) View.GONE else View.VISIBLE
            // Without a loader this branch always runs and sets the cached drawable, which stays
            // null unless setIcon was called.
            if (item.isDismissOnClick) {
                view.setImageDrawable(item.icon())
            } else {
                view.setImageDrawable(null)
                // The icon starts transparent and fades in once the suspend loader returns.
                // setIcon caches the result on the entry.
                view.alpha = 0f
                iconJob = scope.launch {
                    val icon = item.onLoadIcon?.invoke()
                    item.setIcon(icon)
                    view.setImageDrawable(icon)
                    view.animate().alpha(1f)
                }
            }
        }
    }

    /**
     * Any view type not listed throws SwitchCaseException.
     */
    override fun createViewHolder(view: View, viewType: Int): BoundViewHolder<out ChoiceSheetItem> = when (viewType) {
        R.layout.dialog_sheet_button_positive -> ButtonViewHolder(view)
        R.layout.dialog_sheet_message, R.layout.dialog_sheet_tile_subheader -> HeaderViewHolder(view)
        R.layout.dialog_sheet_tile_checkbox, R.layout.dialog_sheet_tile_no_selection_indicator,
        R.layout.dialog_sheet_tile_radio_button, R.layout.dialog_sheet_tile_switch ->
            ChoiceSheetViewHolder(view)
        else -> throw SwitchCaseException(viewType)
    }

    fun setItems(items: Collection<ChoiceSheetItem>) {
        this.items.addAll(items)
    }

    /**
     * The unchecked cast assumes every choice entry's itemId is of this adapter's ItemId type. The
     * result follows the order of items.
     */
    @Suppress("UNCHECKED_CAST")
    fun selectedIds(): Collection<ItemId> = items
            .mapNotNull {
                (it as? ChoiceSheetItemBase<*>)?.let { item ->
                    if (item.isChecked) item.itemId as ItemId else null
                }
            }
}
