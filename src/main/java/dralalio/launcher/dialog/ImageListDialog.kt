package dralalio.launcher.dialog

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R

class ImageListDialog<ItemId>(
    activity: DialogHost, model: SelectionSheet<ItemId>
) : RecyclerSheetDialog<SelectionSheet<ItemId>>(activity, model, model.title, model.isShowProBadge) {

    internal var reloadPending = model.isSingleSelection
    private val smallImageView = sheet.findViewById<ImageView>(R.id.small_image_view)
    private val adapter = ChoiceSheetAdapter(
        model.tiles, {
            reloadPending = false
            if (model.isReloadNeeded) {
                detachModel()
            }
        }, {
            detachModel()
        }, appCore
    )

    init {
        model.getIcon()?.let { icon ->
            smallImageView.visibility = View.VISIBLE
            if (!model.isDismissible2) {
                smallImageView.imageTintList = null
            }
            smallImageView.setImageDrawable(icon)
        } ?: run {
            smallImageView.visibility = View.GONE
        }
        recyclerView.adapter = adapter
    }

    override fun onTransitionEnd() {
        super.onTransitionEnd()
        if (model.filteredTiles.isNotEmpty()) {
            adapter.updateItems(model.filteredTiles)
        }
    }

    override fun removeViews() {
        super.removeViews()
        if (!reloadPending) {
            model.onComplete?.invoke(adapter.selectedId)
        }
    }
}
