/*
 * Builds a bottom-sheet choice dialog from a configuration lambda that fills a Builder with tiles:
 * selection rows (checkbox, radio button, switch or no indicator), buttons, messages and
 * subheaders. The constructor runs that lambda once, then copies the builder's title, flags,
 * listener and two tile lists into read-only fields. ImageListDialog shows the sheet, and
 * createAdapter feeds the full tile list to a ChoiceSheetAdapter. Rows that carry an icon loader
 * are stored twice: once in the full list with a shared placeholder loader, and once in the
 * filtered list with their real loader and the same position.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.ChoiceSheetAdapter.ButtonTile
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItem
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItemBase
import dralalio.launcher.dialog.ChoiceSheetAdapter.MessageTile
import dralalio.launcher.ui.ButtonDefaultBackground
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.CoroutineScope

/**
 * The state is fixed once init ends, but the tile lists are the builder's own MutableList objects.
 * Builder calls made after construction would therefore still show up through getTiles and
 * getFilteredTiles.
 */
open class SelectionSheet<ItemId>(core: LauncherCore, configure: SelectionSheet<ItemId>.Builder.() -> Unit) : DialogModel() {

    private val title: CharSequence
    private val icon: Drawable?
    private val context: Context
    private val iconTinted: Boolean
    private val tiles: List<ChoiceSheetItem>
    private val filteredTiles: List<ChoiceSheetItem>
    private val onComplete: (Collection<ItemId>.() -> Unit)?
    private val selectable: Boolean
    private val singleSelection: Boolean
    private val showProBadge: Boolean
    private val compact: Boolean

    init {
        // This must be set before createBuilder runs, because the builder's default arguments call
        // getContext() to resolve string resources.
        context = core.isDeclared()
        // Subclasses may return their own Builder here, so configure then runs against that
        // subclass's builder.
        val builder = createBuilder()
        configure(builder)
        // A sheet cannot be built without a title, so the configure lambda must call one of the
        // setTitle overloads.
        title = builder.getTitle() ?: throw IllegalStateException("Title cannot be null".toString())
        icon = builder.getIcon()
        iconTinted = builder.isIconTinted()
        tiles = builder.getTiles()
        // This holds only the rows added with an iconLoader, each carrying its real loader. Their
        // positions are indexes into tiles, not into this list.
        filteredTiles = builder.getFilteredTiles()
        onComplete = builder.getOnSelectionComplete()
        selectable = builder.isSelectable()
        singleSelection = builder.isSingleSelection()
        showProBadge = builder.isShowProBadge()
        compact = builder.isCompact()
    }

    fun getContext(): Context {
        return context
    }

    fun getOnComplete(): (Collection<ItemId>.() -> Unit)? {
        return onComplete
    }

    fun isSingleSelection(): Boolean {
        return singleSelection
    }

    override fun createController(host: DialogHost): DialogController<out DialogModel> {
        return ImageListDialog(host, this)
    }

    fun getTiles(): List<ChoiceSheetItem> {
        return tiles
    }

    fun getTitle(): CharSequence {
        return title
    }

    fun isShowProBadge(): Boolean {
        return showProBadge
    }

    fun getFilteredTiles(): List<ChoiceSheetItem> {
        return filteredTiles
    }

    fun getIcon(): Drawable? {
        return icon
    }

    /**
     * An inner class, so it can use the sheet's context and ItemId type. Every add method appends
     * in call order, and a tile's position is the tiles size at the moment it was added.
     */
    open inner class Builder {
        private var selectionListener: (Collection<ItemId>.() -> Unit)? = null

        private var icon: Drawable? = null

        private var singleSelection: Boolean = false

        private var title: CharSequence? = null

        private var showProBadge: Boolean = false

        private val tiles: MutableList<ChoiceSheetItem> = ArrayList()

        private val filteredTiles: MutableList<ChoiceSheetItem> = ArrayList()

        private var iconTinted: Boolean = true

        private var selectable: Boolean = true

        /**
         * A single lazily built loader shared by every entry in tiles whose row has an icon. It is
         * resolved on first use in getDefaultListener.
         */
        private val defaultListener: Lazy<suspend () -> Drawable?> =
            LauncherUtil.toLazy(EmptyLoadDrawableProvider)

        /**
         * The title defaults to the text of titleRes, so the caller passes either a title or a
         * valid titleRes. The subtitle is null when subtitleRes stays 0.
         */
        fun addRadioButton(
            id: ItemId, @StringRes titleRes: Int = 0,
            title: CharSequence? = getContext().getText(titleRes),
            @StringRes subtitleRes: Int = 0,
            subtitle: CharSequence? = if (subtitleRes == 0) null else getContext().getText(
                subtitleRes
            ),
            iconLoader: (suspend () -> Drawable?)? = null, onChange: ((View, Boolean) -> Unit)? = null, checked: Boolean = false
        ) = addSelection(
            TileType.RADIO_BUTTON,
            id,
            titleRes,
            title,
            subtitleRes,
            subtitle,
            iconLoader,
            onChange,
            checked,
        )

        fun addNoIndicatorSelection(
            id: ItemId, @StringRes titleRes: Int = 0,
            title: CharSequence? = getContext().getText(titleRes),
            @StringRes subtitleRes: Int = 0,
            subtitle: CharSequence? = if (subtitleRes == 0) null else getContext().getText(
                subtitleRes
            ),
            iconLoader: (suspend () -> Drawable?)? = null, onChange: ((View, Boolean) -> Unit)? = null, checked: Boolean = false
        ) = addSelection(
            TileType.NO_INDICATOR,
            id,
            titleRes,
            title,
            subtitleRes,
            subtitle,
            iconLoader,
            onChange,
            checked,
        )

        fun addSwitch(
            id: ItemId, @StringRes titleRes: Int = 0,
            title: CharSequence? = getContext().getText(titleRes),
            @StringRes subtitleRes: Int = 0,
            subtitle: CharSequence? = if (subtitleRes == 0) null else getContext().getText(
                subtitleRes
            ),
            iconLoader: (suspend () -> Drawable?)? = null,
            onChange: ((View, Boolean) -> Unit)? = null, checked: Boolean = false
        ) = addSelection(
            TileType.SWITCH,
            id,
            titleRes,
            title,
            subtitleRes,
            subtitle,
            iconLoader,
            onChange,
            checked,
        )

        fun addCheckbox(
            id: ItemId,
            @StringRes titleRes: Int = 0,
            title: CharSequence? = getContext().getText(titleRes),
            @StringRes subtitleRes: Int = 0,
            subtitle: CharSequence? = if (subtitleRes == 0) null else getContext().getText(
                subtitleRes
            ),
            iconLoader: (suspend () -> Drawable?)? = null,
            onChange: ((View, Boolean) -> Unit)? = null,
            checked: Boolean = false
        ) =
            addSelection(
                TileType.CHECKBOX,
                id,
                titleRes,
                title,
                subtitleRes,
                subtitle,
                iconLoader,
                onChange,
                checked
            )

        private var compact: Boolean = true

        // A compact sheet opens at its peek height, a full one expands to show all its tiles.
        fun setCompact(value: Boolean) {
            compact = value
        }

        fun isCompact() = compact

        fun showProBadge(value: Boolean = true) {
            this.showProBadge = value
        }

        fun setSelectable(value: Boolean) {
            selectable = value
        }

        /**
         * This delegates to onSelectionComplete with singleSelection defaulting to true. The
         * one-item callback is wrapped in a SelectionConsumer so it fits the collection-receiver
         * listener type.
         */
        fun onSingleSelectionComplete(
            selectable: Boolean = true,
            singleSelection: Boolean = true,
            onSelected: (ItemId) -> Unit
        ) = onSelectionComplete(selectable, singleSelection, SelectionConsumer(onSelected))

        // Replaces every enabled tile carrying the given id by its selected copy
        private fun replaceTile(list: MutableList<ChoiceSheetItem>, id: ItemId) {
            for (i in list.indices) {
                val item = list[i]
                // Tiles that are already checked, and non-base tiles such as buttons and messages,
                // are left untouched. A matching tile is swapped in place, so its index in the
                // list does not change.
                if (item is ChoiceSheetItemBase<*> && item.itemId == id && !item.isChecked) {
                    list[i] = item.copy()
                }
            }
        }

        /**
         * This overwrites any earlier setSelectable call, so whichever runs last wins. For
         * example, setSelectable(false) followed by onSelectionComplete(listener = l) leaves
         * selectable true.
         */
        fun onSelectionComplete(selectable: Boolean = true, singleSelection: Boolean = false, listener: (Collection<ItemId>.() -> Unit)?) {
            selectionListener = listener
            this.selectable = selectable
            this.singleSelection = singleSelection
        }

        fun addMessage(@StringRes titleRes: Int) {
            addMessage(getContext().getText(titleRes))
        }

        fun setTitle(@StringRes titleRes: Int) = setTitle(getContext().getText(titleRes))

        fun addSelection(
            type: TileType,
            id: ItemId,
            @StringRes titleRes: Int = 0,
            title: CharSequence? = getContext().getText(titleRes),
            @StringRes subtitleRes: Int = 0,
            subtitle: CharSequence? = if (subtitleRes == 0) null else getContext().getText(
                subtitleRes
            ),
            iconLoader: (suspend () -> Drawable?)?,
            onChange: ((View, Boolean) -> Unit)? = null,
            checked: Boolean = false
        ) {
            // Each tile type picks its own row layout. Only RADIO_BUTTON also sets the
            // isRadioButton flag below.
            val tileType: Int = when (type) {
                TileType.CHECKBOX -> R.layout.dialog_sheet_tile_checkbox
                TileType.RADIO_BUTTON -> R.layout.dialog_sheet_tile_radio_button
                TileType.SWITCH -> R.layout.dialog_sheet_tile_switch
                TileType.NO_INDICATOR -> R.layout.dialog_sheet_tile_no_selection_indicator
            }
            val isRadioButton = type == TileType.RADIO_BUTTON
            // This is read before the add, so it equals the new tile's index in tiles. For
            // example, after one message, a checkbox gets position 1.
            val size = tiles.size
            // When an iconLoader is given, the tile in the full list gets the shared default
            // loader rather than the caller's loader. Rows without an iconLoader get null.
            val tile =
                ChoiceSheetItemBase(
                    title ?: "",
                    subtitle,
                    if (iconLoader != null) getDefaultListener() else null,
                    onChange,
                    size,
                    id,
                    checked,
                    tileType,
                    isRadioButton
                )
            tiles.add(tile)
            // The copy with the real loader reuses the same position. For example, a message
            // followed by an icon checkbox gives filteredTiles[0] position 1.
            if (iconLoader != null) {
                filteredTiles.add(
                    ChoiceSheetItemBase(
                        title ?: "",
                        subtitle,
                        iconLoader,
                        onChange,
                        size,
                        id,
                        checked,
                        tileType,
                        isRadioButton,
                    )
                )
            }
        }

        /** A tile without indicator, [title] over [description], that runs [callback] when tapped. */
        fun addSelection(id: ItemId, title: CharSequence, description: CharSequence?, callback: () -> Unit) =
            addNoIndicatorSelection(id, title = title, subtitle = description, onChange = { _, _ -> callback() })

        fun setTitle(title: CharSequence) {
            this.title = title
        }

        fun addButton(title: CharSequence, subtitle: CharSequence?, onClick: (View.() -> Unit)?) {
            val text = ButtonDefaultBackground.withSubtitle(title, subtitle)
            // ButtonDefaultBackground.withSubtitle combines title and subtitle into one text. The
            // button takes the next position, just like selection rows.
            tiles.add(ButtonTile(text, tiles.size, action = onClick))
        }

        fun addMessage(message: CharSequence) {
            // Messages and subheaders are both MessageTile objects and differ only in the layout
            // passed in. Neither is added to filteredTiles.
            tiles.add(MessageTile(message, tiles.size, R.layout.dialog_sheet_message))
        }

        fun isSelectable() = selectable

        fun addSubheader(text: CharSequence) {
            tiles.add(MessageTile(text, tiles.size, R.layout.dialog_sheet_tile_subheader))
        }

        fun positiveButton(@StringRes res: Int, @StringRes res2: Int = 0, onClick: (View.() -> Unit)? = null) {
            // A res2 of 0 means the button has no subtitle line.
            addButton(getContext().getText(res),
                if (res2 != 0) getContext().getText(res2) else null,
                onClick)
        }

        fun isIconTinted() = iconTinted

        fun getIcon() = icon

        fun getTitle(): CharSequence? = title

        fun isShowProBadge(): Boolean {
            return showProBadge
        }

        fun isSingleSelection(): Boolean {
            return singleSelection
        }

        fun getTiles(): List<ChoiceSheetItem> {
            return tiles
        }

        fun getFilteredTiles(): List<ChoiceSheetItem> {
            return filteredTiles
        }

        /**
         * Each id is applied in list order. Ids that match no unchecked tile leave both lists
         * unchanged.
         */
        fun updateSelections(list: List<ItemId>) {
            for (item in list) {
                updateSelection(item)
            }
        }

        /**
         * Lets subclass builders read the full tile list, including buttons and messages.
         */
        protected fun getTileList(): List<ChoiceSheetItem> {
            return tiles
        }

        fun updateSelection(id: ItemId) {
            // Both lists are updated so that a row and its icon-loading copy stay in the same
            // checked state.
            replaceTile(tiles, id)
            replaceTile(filteredTiles, id)
        }

        fun getOnSelectionComplete(): (Collection<ItemId>.() -> Unit)? {
            return selectionListener
        }

        private fun getDefaultListener(): suspend () -> Drawable? {
            return this.defaultListener.value
        }
    }

    /**
     * This is called from init before the configure lambda runs, so an override must not rely on
     * state a subclass constructor sets after the superclass init.
     */
    open fun createBuilder(): Builder {
        return Builder()
    }

    /** The adapter that shows the tiles; a sheet with tiles of its own kind gives its own. */
    open fun createAdapter(onSelect: () -> Unit, onDismiss: () -> Unit, scope: CoroutineScope): ChoiceSheetAdapter<ItemId & Any> =
        ChoiceSheetAdapter(getTiles(), onSelect, onDismiss, scope)

    fun isSelectable(): Boolean {
        return selectable
    }

    fun isCompact(): Boolean {
        return compact
    }

    fun isIconTinted(): Boolean {
        return iconTinted
    }

    /**
     * Each value maps to one row layout in addSelection.
     */
    enum class TileType {
        SWITCH, RADIO_BUTTON, CHECKBOX, NO_INDICATOR
    }
}
