package dralalio.launcher.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ChoiceSheetAdapter
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItem
import dralalio.launcher.dialog.ChoiceSheetAdapter.ChoiceSheetItemBase
import kotlinx.coroutines.CoroutineScope

class FontChoiceAdapter(
    items: List<ChoiceSheetItem>,
    onClose: () -> Unit,
    private val onFontChanged: () -> Unit,
    private val coroutineScope: CoroutineScope
) : ChoiceSheetAdapter<FontOption>(items, onClose, onFontChanged, coroutineScope) {
    class FontTileItem<ItemId>(
        title: CharSequence,
        subtitle: CharSequence,
        iconProvider: (suspend () -> Drawable?)?,
        action: (View?, Boolean) -> Unit,
        iconRes: Int,
        itemId: ItemId,
        enabled: Boolean,
        lines: Int,
        isCentered: Boolean,
        val typeface: Typeface?,
        val clickHandler: ((View?) -> Boolean)?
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

        override fun areContentsTheSame(other: ChoiceSheetItem): Boolean {
            require(other is FontTileItem<*>)
            return super.areContentsTheSame(other) && isDisabled == other.isDisabled
        }

        override fun copy(): ChoiceSheetItemBase<ItemId> {
            return FontTileItem(
                title,
                subtitle,
                iconProvider,
                action,
                iconRes,
                itemId,
                !isDisabled,
                lines,
                isCentered,
                typeface,
                clickHandler
            )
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
            bindClickListener(itemView) { view, item ->
                item.clickHandler?.invoke(view) ?: false
            }
        }

        override fun onBind(item: FontTileItem<FontOption>) {
            super.onBind(item)
            titleView.typeface = item.typeface
        }
    }
}
