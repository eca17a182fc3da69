package dralalio.launcher.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.StringRes
import app.weather.ActionHandler
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.ChoiceSheetAdapter
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItem
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItemBase
import dralalio.launcher.dialog.SelectionSheet
import kotlinx.coroutines.CoroutineScope

class FontChoiceAdapter(
    items: List<ChoiceSheetItem>,
    onClose: () -> Unit,
    private val onFontChanged: () -> Unit,
    private val coroutineScope: CoroutineScope
) : ChoiceSheetAdapter<FontOption>(items, onClose, onFontChanged, coroutineScope) {
    class FontTileItem<ItemId>(
        title: CharSequence,
        subtitle: CharSequence?,
        iconProvider: (suspend () -> Drawable?)?,
        action: ((View, Boolean) -> Unit)?,
        iconRes: Int,
        itemId: ItemId,
        enabled: Boolean,
        lines: Int,
        isCentered: Boolean,
        val typeface: Typeface?,
        val clickHandler: ((View) -> Boolean)?
    ) : ChoiceSheetItemBase<ItemId>(
        title,
        subtitle,
        iconProvider,
        action,
        iconRes,
        itemId,
        enabled,
        lines,
        isCentered
    ) {

        override fun isContentSame(other: ChoiceSheetItem): Boolean {
            require(other is FontTileItem<*>)
            return super.isContentSame(other) && isChecked == other.isChecked
        }

        override fun copy(): ChoiceSheetItemBase<ItemId> {
            return FontTileItem(
                title(),
                text(),
                onLoadIcon,
                onAction,
                id(),
                itemId,
                !isChecked,
                getItemType(),
                isRadioButton,
                typeface,
                clickHandler
            )
        }
    }

    /** The font chooser: a sheet of font options, each drawn in its own typeface. */
    class FontSheet(core: LauncherCore, configure: (SelectionSheet<FontOption>.Builder) -> Unit) :
        SelectionSheet<FontOption>(core, configure) {

        override fun createBuilder(): Builder = SelectedFont()

        override fun createAdapter(onSelect: () -> Unit, onDismiss: () -> Unit, scope: CoroutineScope): ChoiceSheetAdapter<FontOption> =
            FontChoiceAdapter(getTiles(), onSelect, onDismiss, scope)

        inner class SelectedFont : Builder() {

            fun addOption(
                option: FontOption,
                @StringRes titleRes: Int = 0,
                title: CharSequence = getContext().getText(titleRes),
                summary: CharSequence? = null,
                typeface: Typeface?,
                onLongClick: ((View) -> Boolean)? = null
            ) {
                val tiles = getTileList() as MutableList<ChoiceSheetItem>
                tiles.add(FontTileItem(title, summary, null, null, tiles.size, option, false,
                    R.layout.dialog_sheet_tile_radio_button_custom_font, true, typeface, onLongClick))
            }

            fun addFooter(@StringRes textRes: Int) = addMessage(textRes)

            fun setSelected(option: FontOption) = updateSelection(option)

            fun setOnOptionSelected(dismissOnSelect: Boolean, listener: (FontOption) -> Unit) =
                onSingleSelectionComplete(true, dismissOnSelect, listener)

            fun addButton(@StringRes textRes: Int, onClick: (View) -> Unit) = positiveButton(textRes, onClick = onClick)
        }
    }

    override fun createViewHolder(
        view: View,
        viewType: Int
    ): BoundViewHolder<out ChoiceSheetItem> {
        return when (viewType) {
            R.layout.dialog_sheet_tile_radio_button_custom_font -> {
                FontTileViewHolder(view)
            }

            else -> super.createViewHolder(view, viewType)
        }
    }

    inner class FontTileViewHolder(view: View) :
        ChoiceSheetViewHolder<FontTileItem<FontOption>>(view) {

        init {
            bindLongClickListener(this, itemView, object : ActionHandler<View, FontTileItem<FontOption>, Boolean> {
                override fun invoke(view: View, item: FontTileItem<FontOption>) = item.clickHandler?.invoke(view) ?: false
            })
        }

        override fun onBind(item: FontTileItem<FontOption>) {
            super.onBind(item)
            headerText.typeface = item.typeface
        }
    }
}
